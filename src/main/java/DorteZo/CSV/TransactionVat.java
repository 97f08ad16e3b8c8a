/*
 * Row bean for transaction-level VAT records, filled by the univocity bean parser through the
 * @Parsed field names. It has the same columns as LinesVat except line_number. Every getter passes
 * its field through CheckResults.checkNull, and the closing number can be overwritten after
 * parsing through its setter.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class TransactionVat {
    @Parsed
    private String sequence_number;
    @Parsed
    private String vat_id;
    @Parsed
    private String incl_vat;
    @Parsed
    private String excl_vat;
    @Parsed
    private String vat;
    @Parsed
    private String cash_point_closing_number;
    @Parsed
    private String ecr_id;

    public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
    }
    
    /**
     * Stores the value as given; it is still passed through CheckResults.checkNull on each read.
     */
    public void setCash_point_closing_number(String cash_point_closing_number) {
        this.cash_point_closing_number = cash_point_closing_number;}
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
    
    public String getSequence_number(){
        return CheckResults.checkNull(sequence_number);
    }

    public String getVat_id(){
        return CheckResults.checkNull(vat_id);
    }

    public String getInc_vat(){
        return CheckResults.checkNull(incl_vat);
    }

    public String getExcl_vat(){
        return CheckResults.checkNull(excl_vat);
    }

    public String getVat(){
        return CheckResults.checkNull(vat);
    }

}
