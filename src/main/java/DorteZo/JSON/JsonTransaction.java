/*
 * Gson target for one transaction. head, security and data come from the JSON keys of the same
 * names, and data in turn holds the lines and the amounts per VAT id. Any key missing from the
 * JSON leaves its field null, so callers must check each getter's result before using it.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonTransaction {

    @SerializedName("head")
    @Expose
    private Head head;

    @SerializedName("security")
    @Expose
    private Security security;

    @SerializedName("data")
    @Expose
    private Data data;

    public Head getHead() {
        return head;
    }

    public Security getSecurity() {
        return security;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("lines")
        @Expose
        private List<Line> lines = null;

        @SerializedName("amounts_per_vat_id")
        @Expose
        private List<AmountsPerVatId> amountsPerVatId = null;

        public List<Line> getLines() {
            return lines;
        }

        public List<AmountsPerVatId> getAmountsPerVatId() {
            return amountsPerVatId;
        }
    }
}
