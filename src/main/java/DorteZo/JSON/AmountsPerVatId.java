/*
 * Maps one JSON entry with id, incl_vat and vat keys. The amounts are stored as Doubles but
 * returned as text formatted by Basic.doubleToPrice.
 */
package DorteZo.JSON;

import DormeRel.Basic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AmountsPerVatId {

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
     * Returns formatted text rather than the Double, so callers cannot do arithmetic on the
     * result. The setter still takes a raw Double, so get and set are not symmetric.
     */
    public String getInclVat() {
        return Basic.doubleToPrice(inclVat);
    }

    public void setInclVat(Double inclVat) {
        this.inclVat = inclVat;
    }

    public String getVat() {
        return Basic.doubleToPrice(vat);
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

}
