/*
 * Row bean for the per-VAT totals of a TIM report, carrying the same closing number, ecr_id and
 * report_index columns as TIMReports and filled by the univocity bean parser through the @Parsed
 * field names. The two turnover getters default to "0", while every other getter goes through
 * CheckResults.checkNull.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class TIMReportsVats {

    @Parsed
    private String cash_point_closing_number;
    @Parsed
    private String ecr_id;
    @Parsed
    private String report_index;
    @Parsed
    private String id;
    @Parsed
    private String tim_turnover;
    @Parsed
    private String tim_turnover_negative;
    @Parsed
    private String tim_turnover_vat;
    @Parsed
    private String tim_turnover_vat_rate;
    @Parsed
    private String tim_turnover_overflow;
    @Parsed
    private String tim_turnover_vat_changed;

public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
    }
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
public String getReport_index(){
        return CheckResults.checkNull(report_index);
    }
public String getID(){
        return CheckResults.checkNull(id);
    }
/**
 * A null or empty turnover is reported as "0", so a caller parsing it as a number gets zero rather
 * than an empty string: a blank column yields "0", and "12.50" is returned unchanged.
 */
public String getTIM_turnover(){
        if (tim_turnover == null){
            return "0";
        }
        if (tim_turnover.isEmpty()){
            return "0";
        }        
        return tim_turnover;
    }
/**
 * Same rule as getTIM_turnover for the negative turnover column: null or empty becomes "0", and
 * other text passes through.
 */
public String getTIM_turnover_negative(){
    if (tim_turnover_negative == null){
            return "0";
        }
        if (tim_turnover_negative.isEmpty()){
            return "0";
        }
        return tim_turnover_negative;
    }
public String getTIM_turnover_vat(){
        return CheckResults.checkNull(tim_turnover_vat);
    }
public String getTIM_turnover_vat_rate(){
        return CheckResults.checkNull(tim_turnover_vat_rate);
    }
public String getTIM_turnover_overflow(){
        return CheckResults.checkNull(tim_turnover_overflow);
    }
public String getTIM_turnover_vat_changed(){
        return CheckResults.checkNull(tim_turnover_vat_changed);
    }
}
