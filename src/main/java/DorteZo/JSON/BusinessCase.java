/*
 * Gson target for a business case: the JSON keys type and amounts_per_vat_id fill the two fields,
 * and an absent key leaves its field null.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusinessCase {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("amounts_per_vat_id")
    @Expose
    private List<AmountsPerVatId> amountsPerVatId = null;

    public String getType() {
        return type;
    }

    public List<AmountsPerVatId> getAmountsPerVatId() {
        return amountsPerVatId;
    }
}
