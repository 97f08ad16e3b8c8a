/*
 * Holds one row of a transactions CSV export, with each column bound by the univocity parser to
 * the String field of the same name, and hands the values out through getters. Every getter passes
 * its raw field through CheckResults.checkNull instead of returning it directly. A change to that
 * helper therefore changes how a missing column or empty cell looks to every caller. Nothing is
 * parsed or converted here: amounts, flags and timestamps all stay as text.
 */
package DorteZo.CSV;

import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

public class Transactions {

    @Parsed    
    private String cash_point_closing_number;

    @Parsed    
    private String ecr_id;

    @Parsed    
    private String number;

    @Parsed    
    private String type; 

    @Parsed    
    private String closing_cash_register_slave_id;

    @Parsed    
    private String transaction_notes;

    /**
     * Kept as raw text with no boolean parsing, so callers must interpret the cell themselves.
     */
    @Parsed    
    private String storno; 

    @Parsed    
    private String sequence_number; 

    @Parsed    
    private String timestamp_start; 

    @Parsed    
    private String timestamp_end;

    @Parsed    
    private String user_id;

    @Parsed    
    private String user_name;

    /**
     * Kept as raw text, so the CSV's number format, including its decimal separator, reaches
     * callers unchanged. Vats converts commas for percentages, but nothing here does.
     */
    @Parsed    
    private String full_amount_incl_vat;   

    @Parsed    
    private String buyer_name; 

    @Parsed    
    private String buyer_id; 

    @Parsed    
    private String buyer_type; 

    @Parsed    
    private String buyer_street; 

    @Parsed    
    private String buyer_postal_code; 

    @Parsed    
    private String buyer_city; 

    @Parsed    
    private String buyer_country_code; 

    @Parsed    
    private String buyer_vat_id; 

    @Parsed    
    private String notes; 

    public String getCash_point_closing_number() {
        // Every getter in this class follows this pattern, so all null handling for these columns
        // sits in CheckResults.checkNull.
        return CheckResults.checkNull(cash_point_closing_number);
    }

    /**
     * The getter name capitalises ECR while the field stays ecr_id; only the field name matters
     * for CSV binding.
     */
    public String getECR_id() {
        return CheckResults.checkNull(ecr_id);
    }

        public String getNumber() {
        return CheckResults.checkNull(number);
    }

        public String getType() {
        return CheckResults.checkNull(type);
    }

        public String getClosing_cash_register_slave_id() {
        return CheckResults.checkNull(closing_cash_register_slave_id);
    }

        public String getTransaction_notes() {
        return CheckResults.checkNull(transaction_notes);
    }

        public String getStorno() {
        return CheckResults.checkNull(storno);
    }

        public String getSequence_number() {
        return CheckResults.checkNull(sequence_number);
    }

        /**
         * Returned as the text found in the cell, with no date parsing or time zone handling.
         */
        public String getTimestamp_start() {
        return CheckResults.checkNull(timestamp_start);
    }

        public String getTimestamp_end() {
        return CheckResults.checkNull(timestamp_end);
    }

        public String getUser_id() {
        return CheckResults.checkNull(user_id);
    }

        public String getUser_name() {
        return CheckResults.checkNull(user_name);
    }

        public String getFull_amount_incl_vat() {
        return CheckResults.checkNull(full_amount_incl_vat);
    }

        public String getBuyer_name() {
        return CheckResults.checkNull(buyer_name);
    }

        public String getBuyer_id() {
        return CheckResults.checkNull(buyer_id);
    }

        public String getBuyer_type() {
        return CheckResults.checkNull(buyer_type);
    }

        public String getBuyer_street() {
        return CheckResults.checkNull(buyer_street);
    }

        public String getBuyer_postal_code() {
        return CheckResults.checkNull(buyer_postal_code);
    }

        public String getBuyer_city() {
        return CheckResults.checkNull(buyer_city);
    }

        public String getBuyer_country_code() {
        return CheckResults.checkNull(buyer_country_code);
    }

        public String getBuyer_vat_id() {
        return CheckResults.checkNull(buyer_vat_id);
    }

        public String getNotes() {
        return CheckResults.checkNull(notes);
    }
    
}
