/*
 * Row bean for security definition records, filled by the univocity bean parser through its
 * @Parsed field names; each getter passes its field through CheckResults.checkNull.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class SecurityDefinitions {

    /**
     * This field binds to a column headed cashpoint_closing_number, while its getter uses the name
     * getCash_point_closing_number shared with the other row classes.
     */
    @Parsed
    private String cashpoint_closing_number;
    @Parsed
    private String ecr_id;
    @Parsed
    private String security_type;
    @Parsed
    private String security_version;
    @Parsed
    private String security_tim_currency;

    public String getCash_point_closing_number(){
        return CheckResults.checkNull(cashpoint_closing_number);
    }
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
    public String getSecurity_type(){
        return CheckResults.checkNull(security_type);
    }
    public String getSecurity_version(){
        return CheckResults.checkNull(security_version);
    }
    public String getSecurity_tim_currency(){
        return CheckResults.checkNull(security_tim_currency);
    }

}
