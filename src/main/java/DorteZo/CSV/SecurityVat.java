/*
 * Row bean for records pairing a vat_id with a tax_mapping_id per closing number and ecr_id,
 * filled by the univocity bean parser via the @Parsed field names; every getter returns its field
 * through CheckResults.checkNull.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class SecurityVat {

    @Parsed
    private String cash_point_closing_number;
    @Parsed
    private String ecr_id;
    @Parsed
    private String vat_id;
    @Parsed
    private String tax_mapping_id;
    
public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
    }
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
public String getVatId(){
        return CheckResults.checkNull(vat_id);
    }

public String getMappingId(){
        return CheckResults.checkNull(tax_mapping_id);
    }
}
