/*
 * A Gson model pairing a VAT id with a tax mapping id. Both come back as boxed Integers, which are
 * null when the key is absent.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaxMappings {

    @SerializedName("vat_id")
    @Expose
    private Integer vatId;
    @SerializedName("tax_mapping_id")
    @Expose
    private Integer taxMappingId;

    public Integer getVatId() {
        return vatId;
    }
    public Integer getTaxMappingId() {
        return taxMappingId;
    }
    
}
