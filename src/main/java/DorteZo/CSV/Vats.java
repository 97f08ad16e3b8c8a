/*
 * Holds one row of a VAT CSV bound by field name. The getters pass each value through
 * CheckResults.checkNull, and the percentage getter also normalises its decimal separator.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class Vats {

    @Parsed    
    private String cash_point_closing_number;  

    @Parsed
    private String ecr_id;

    public String getCash_point_closing_number() {
        return CheckResults.checkNull(cash_point_closing_number);
    }

    public String getECR_id() {
        return CheckResults.checkNull(ecr_id);
    }

    public String getDescription() {
        return CheckResults.checkNull(description);
    }
 
    @Parsed
    private String description;

    @Parsed    
    private String percentage;

    public String getId() {
        return CheckResults.checkNull(id);
    }

    @Parsed
    private String id;
   

    public String getPercentage() {
        // A comma decimal such as "19,5" becomes "19.5" before the check. A null field is handed
        // on as null, because calling replace on it would throw.
        return CheckResults.checkNull(percentage == null ? null : percentage.replace(",", "."));
    }

}
