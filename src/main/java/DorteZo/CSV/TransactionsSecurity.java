/*
 * Holds one row of a transaction security CSV, with columns bound by field name through the
 * univocity parser. Most getters pass the raw text through CheckResults.checkNull. The hash and
 * signature getters instead Base64-decode their column and return it as hex via Basic.bytesToHex,
 * or "" when the field is null.
 */
package DorteZo.CSV;

import DormeRel.Basic;
import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

import java.util.Base64;

public class TransactionsSecurity{

    @Parsed
    private String cash_point_closing_number;

    @Parsed
    private String ecr_id;

    @Parsed
    private String sequence_number;

    @Parsed
    private String tim_tp_id;


    @Parsed
    private String tim_tp_id_no;

    @Parsed
    private String tim_hash_transaction_items;  

    @Parsed
    private String tim_seq_no_transaction;

    @Parsed
    private String tim_signature;

    @Parsed
    private String operator_field;

    @Parsed
    private String request_type;

    


    public String getCash_point_closing_number() {
        return CheckResults.checkNull(cash_point_closing_number);
    }

    public String getECR_id() {
        return CheckResults.checkNull(ecr_id);
    }

    public String getSequence_number() {
        return CheckResults.checkNull(sequence_number);
    }
    
    public String getTP_id() {
        return CheckResults.checkNull(tim_tp_id);
    }

    public String getTP_id_no() {
        return CheckResults.checkNull(tim_tp_id_no);
    }

    /**
     * A null field yields "" without calling the decoder. A present but malformed Base64 value
     * makes Base64.getDecoder().decode throw IllegalArgumentException, so a bad cell fails the
     * call instead of returning text.
     */
    public String getTIM_hash_transaction_items() {
        if (this.tim_hash_transaction_items != null) {
            byte[] decodedBytes = Base64.getDecoder().decode(this.tim_hash_transaction_items);
            return Basic.bytesToHex(decodedBytes);
        }
        return "";
    }

    public String getTIM_seq_no_transaction() {
        return CheckResults.checkNull(tim_seq_no_transaction);
    }

    /**
     * Same decode and hex conversion as getTIM_hash_transaction_items: "" for null, and an
     * exception for invalid Base64.
     */
    public String getTIM_signature(){
        if (this.tim_signature != null) {
            byte[] decodedBytes = Base64.getDecoder().decode(this.tim_signature);
            return Basic.bytesToHex(decodedBytes);
        }
        return "";
    }

    public String getOperator_field(){
        return CheckResults.checkNull(operator_field);
    }

    public String getRequest_type() {
        return CheckResults.checkNull(request_type);
    }

}
