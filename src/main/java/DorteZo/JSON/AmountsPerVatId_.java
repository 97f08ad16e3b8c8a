/*
 * Maps the same id, incl_vat and vat JSON keys as AmountsPerVatId, but its getters return the
 * stored Integer and Doubles unchanged. Amounts therefore stay numeric, and a missing key comes
 * back as null.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AmountsPerVatId_ {

    @SerializedName("id")
    @Expose
    private Integer id;
    
    @SerializedName("incl_vat")
    @Expose
    private Double inclVat;

    @SerializedName("vat")
    @Expose
    private Double vat;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the boxed value as parsed, or null when incl_vat was absent from the JSON.
     */
    public Double getInclVat() {
        return inclVat;
    }

    public void setInclVat(Double inclVat) {
        this.inclVat = inclVat;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

}
