/*
 * Row bean for security module records, filled by the univocity bean parser through the @Parsed
 * field names, with getters that pass each field through CheckResults.checkNull. item_profile is
 * the one field that can also be replaced after parsing, through its setter.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class SecurityModules {

    @Parsed
    private String cash_point_closing_number;
    @Parsed
    private String ecr_id;
    @Parsed
    private String tim_version;
    @Parsed
    private String tim_tp_id;
    @Parsed
    private String tim_tp_id_no;
    @Parsed
    private String item_profile;
    @Parsed
    private String certificate;

    public String getTIMVersion(){
        return CheckResults.checkNull(tim_version);
    }

    public String getTIMTp_id(){
        return CheckResults.checkNull(tim_tp_id);
    }

    public String getTIMTp_id_no(){
        return CheckResults.checkNull(tim_tp_id_no);
    }

    public String getItem_profile(){
        return CheckResults.checkNull(item_profile);
    }

    /**
     * Stores the value as given, null included; getItem_profile still routes it through
     * CheckResults.checkNull when it is read.
     */
    public void setItem_profile(String item_profile) {
        this.item_profile = item_profile;}
    public String getCertificate(){
        return CheckResults.checkNull(certificate);
    }
    
    public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
    }
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
    

}
