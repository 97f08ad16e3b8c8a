/*
 * Row bean for line-level CSV records. A univocity bean parser fills each @Parsed field from the
 * column whose header matches the field name, and readers take the values through the getters.
 * Most getters pass their field through CheckResults.checkNull, while bc_type, storno and
 * purchaser_agency_id get fixed defaults here. Every field keeps the raw text of its column, so
 * quantities, prices and dates stay strings for the caller to interpret.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class Lines {

    @Parsed
    private String cash_point_closing_number;
    @Parsed
    private String ecr_id;
    @Parsed
    private String sequence_number;
    @Parsed
    private String line_number;
    @Parsed
    private String external_invoice_number;
    @Parsed
    private String voucher_id;
    @Parsed
    private String text;
    @Parsed
    private String source_cash_register_slave_id;
    @Parsed
    private String bc_type;
    @Parsed
    private String bc_name;
    @Parsed
    private String in_house;
    @Parsed
    private String storno;
    @Parsed
    private String purchaser_agency_id;
    @Parsed
    private String ref_trans_cash_reg_id;
    @Parsed
    private String ref_trans_date;
    @Parsed
    private String ref_trans_seq_no;
    @Parsed
    private String item_number;
    @Parsed
    private String item_gtin;
    @Parsed
    private String item_quantity;
    @Parsed
    private String item_group_id;
    @Parsed
    private String item_group_name;
    @Parsed
    private String item_quantity_factor;
    @Parsed
    private String item_quantity_measure;
    @Parsed
    private String price_per_unit;
    
/**
 * This getter and the others like it return the field through CheckResults.checkNull rather than
 * directly, so what a caller sees for a missing column is decided there.
 */
public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
}    
public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
}
public String getSequence_number(){
        return CheckResults.checkNull(sequence_number);
}

public String getLine_number(){
        return CheckResults.checkNull(line_number);
}

public String getExternal_invoice_number(){
        return CheckResults.checkNull(external_invoice_number);
}

public String getVoucher_id(){
        return CheckResults.checkNull(voucher_id);
}

public String getText(){
        return CheckResults.checkNull(text);
}

public String getSource_cash_register_slave_id(){
        return CheckResults.checkNull(source_cash_register_slave_id);
}
/**
 * A null or empty bc_type becomes "0", so the result is never blank: a blank column yields "0",
 * and "2" is returned as "2".
 */
public String getBc_type(){
    if (bc_type == null)
        return "0";
    if (bc_type.isEmpty())
        return "0";
    
        return bc_type;
}
public String getBc_name(){
        return CheckResults.checkNull(bc_name);
}

public String getIn_house(){
        return CheckResults.checkNull(in_house);
}

/**
 * Only the exact text "1" gives true. Null, empty, "0", "true" and " 1" with a space all give
 * false, so the boxed Boolean returned is never null.
 */
public Boolean getStorno(){
    if (storno == null)
        return false;
    if (storno.equals("1"))
        return true;
    else 
        return false;
}

/**
 * Same defaulting as getBc_type: a null or empty purchaser_agency_id is reported as "0", and any
 * other text is returned unchanged.
 */
public String getPurchacer_agency_id(){
    if (purchaser_agency_id == null)
        return "0";
    if (purchaser_agency_id.isEmpty())
        return "0";
    
    return purchaser_agency_id;
}

public String getRef_trans_cash_reg_id(){
        return CheckResults.checkNull(ref_trans_cash_reg_id);
}

public String getRef_trans_date(){
        return CheckResults.checkNull(ref_trans_date);
}

public String getRef_trans_seq_no(){
        return CheckResults.checkNull(ref_trans_seq_no);
}

public String getItem_number(){
        return CheckResults.checkNull(item_number);
}

public String getItem_gtin(){
        return CheckResults.checkNull(item_gtin);
}

public String getItem_quantity(){
        return CheckResults.checkNull(item_quantity);
}

public String getItem_group_id(){
        return CheckResults.checkNull(item_group_id);
}

public String getItem_group_name(){
        return CheckResults.checkNull(item_group_name);
}

public String getItem_quantity_factor(){
        return CheckResults.checkNull(item_quantity_factor);
}

public String getItem_quantity_measure(){
        return CheckResults.checkNull(item_quantity_measure);
}

public String getPrice_per_unit(){
        return CheckResults.checkNull(price_per_unit);
}
}
