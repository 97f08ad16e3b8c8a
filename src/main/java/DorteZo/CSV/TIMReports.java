/*
 * Row bean for TIM report records, filled by the univocity bean parser through the @Parsed field
 * names. Most getters return raw column text through CheckResults.checkNull: report index, report
 * and first and last transaction sequence numbers, and the turnover, counter and overflow values
 * of the training, delivery note and third party containers. The signature is handled differently:
 * it is stored as Base64 text and handed out as the output of Basic.bytesToHex over the decoded
 * bytes.
 */
package DorteZo.CSV;

import DormeRel.Basic;
import DormeRel.CheckResults;

import com.univocity.parsers.annotations.Parsed;

import java.util.Base64;

public class TIMReports {

    @Parsed
    private String cash_point_closing_number;
    @Parsed 
    private String ecr_id;
    @Parsed
    private String report_index;
    @Parsed
    private String tim_tp_id;
    @Parsed
    private String tim_tp_id_no;
    @Parsed 
    private String tim_life_cycle;
    @Parsed
    private String tim_seq_no_report;
    @Parsed
    private String tim_seq_no_transaction_first;
    @Parsed 
    private String tim_seq_no_transaction_last;
    @Parsed
    private String tim_container_training_turnover;
    @Parsed
    private String tim_container_training_counter;
    @Parsed 
    private String tim_container_training_is_overflow;
    @Parsed
    private String tim_container_delivery_note_turnover;
    @Parsed
    private String tim_container_delivery_note_counter;
    @Parsed 
    private String tim_container_delivery_note_is_overflow;
    @Parsed
    private String tim_container_third_party_turnover;
    @Parsed
    private String tim_container_third_party_counter;
    @Parsed 
    private String tim_container_third_party_is_overflow;
    /**
     * Holds the signature exactly as read from the column, still Base64 encoded; only
     * getTIM_signatur decodes it.
     */
    @Parsed
    private String tim_signature;
    /**
     * The timestamp stays text; no date parsing happens in this class.
     */
    @Parsed 
    private String timestamp;

public String getCash_point_closing_number(){
        return CheckResults.checkNull(cash_point_closing_number);
    }
    public String getECR_id(){
        return CheckResults.checkNull(ecr_id);
    }
    public String getTIM_life_cycle(){
        return CheckResults.checkNull(tim_life_cycle);
    }
public String getReport_index(){
        return CheckResults.checkNull(report_index);
    }
public String getTIM_tp_id(){
        return CheckResults.checkNull(tim_tp_id);
    }
public String getTIM_tp_id_no(){
        return CheckResults.checkNull(tim_tp_id_no);
    }
public String getTIM_seq_no_report(){
        return CheckResults.checkNull(tim_seq_no_report);
    }
public String getTIM_seq_no_transaction_first(){
        return CheckResults.checkNull(tim_seq_no_transaction_first);
    }
public String getTIM_seq_no_transaction_last(){
        return CheckResults.checkNull(tim_seq_no_transaction_last);
    }
public String getTIM_container_training_turnover(){
        return CheckResults.checkNull(tim_container_training_turnover);
    }
public String getTIM_container_training_counter(){
        return CheckResults.checkNull(tim_container_training_counter);
    }
public String getTIM_container_training_is_overflow(){
        return CheckResults.checkNull(tim_container_training_is_overflow);
    }
public String getTIM_container_delivery_note_turnover(){
        return CheckResults.checkNull(tim_container_delivery_note_turnover);
    }
public String getTIM_container_delivery_note_counter(){
        return CheckResults.checkNull(tim_container_delivery_note_counter);
    }
public String getTIM_container_delivery_note_is_overflow(){
        return CheckResults.checkNull(tim_container_delivery_note_is_overflow);
    }
public String getTIM_container_third_party_turnover(){
        return CheckResults.checkNull(tim_container_third_party_turnover);
    }
public String getTIM_container_third_party_counter(){
        return CheckResults.checkNull(tim_container_third_party_counter);
    }
public String getTIM_container_third_party_is_overflow(){
        return CheckResults.checkNull(tim_container_third_party_is_overflow);
    }
/**
 * Decodes the signature with the basic java.util.Base64 decoder and passes the bytes to
 * Basic.bytesToHex. Null gives "" directly, without CheckResults.checkNull. Text that is not valid
 * basic Base64, such as text containing line breaks, makes decode throw IllegalArgumentException,
 * and this method does not catch it.
 */
public String getTIM_signatur(){
    if (tim_signature != null) {
        byte[] decodedBytes = Base64.getDecoder().decode(tim_signature);
        return Basic.bytesToHex(decodedBytes);
    }
        return "";

    }

public String getTimestamp(){
        return CheckResults.checkNull(timestamp);
    }
}
