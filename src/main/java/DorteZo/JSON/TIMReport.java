/*
 * A Gson model for one report. It holds identifiers, a life-cycle value and sequence counters, a
 * list of VAT turnover entries, three single containers, a Base64 signature and a timestamp. The
 * Integer fields are returned as decimal text. The signature getter decodes the Base64 and passes
 * the bytes to Basic.bytesToHex, while the other fields are returned as read.
 */
package DorteZo.JSON;

import DormeRel.Basic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Base64;
import java.util.List;

public class TIMReport {

    @SerializedName("tim_tp_id")
    @Expose
    private String timTpId;
    @SerializedName("tim_tp_id_no")
    @Expose
    private Integer timTpIdNo;

    @SerializedName("tim_life_cycle")
    @Expose
    private Integer tim_life_cycle;

    @SerializedName("tim_seq_no_report")
    @Expose
    private Integer tim_seq_no_report;
    @SerializedName("tim_seq_no_transaction_first")
    @Expose
    private Integer tim_seq_no_transaction_first;
    @SerializedName("tim_seq_no_transaction_last")
    @Expose
    private Integer tim_seq_no_transaction_last;
    /**
     * This stays null when the JSON has no tim_container_vats key, and getTimContainers returns it
     * as is, so callers must allow for null.
     */
    @SerializedName("tim_container_vats")
    @Expose
    private List<TIMContainerVat> tim_container_vats = null;
    @SerializedName("tim_container_training")
    @Expose
    private TIMContainer tim_container_training;
    @SerializedName("tim_container_deliverynote")
    @Expose
    private TIMContainer tim_container_deliverynote;
    @SerializedName("tim_container_thirdparty")
    @Expose
    private TIMContainer tim_container_thirdparty;
    @SerializedName("tim_signature")
    @Expose
    private String tim_signature;
    @SerializedName("timestamp")
    @Expose
    private String time_stamp;

    public String getTimTpId() {
        return timTpId;
    }

    /**
     * Every Integer getter below unboxes its field, so the matching key must be present in the
     * JSON.
     */
    public String getTimTpIdNo() {
        return Integer.toString(timTpIdNo);
    }

    public String getTimLifeCycle() {
        return Integer.toString(tim_life_cycle);
    }

    public String getTimSeqNoReport() {
        return Integer.toString(tim_seq_no_report);
    }
    public String getTimSeqNoTransactionFirst(){
	return Integer.toString(tim_seq_no_transaction_first);
    }
    public String getTimSeqNoTransactionLast(){
	return Integer.toString(tim_seq_no_transaction_last);
    }
    public List<TIMContainerVat> getTimContainers(){
    return tim_container_vats; }
    
    public TIMContainer getTimContainerTraining(){
        return tim_container_training;
    }
    public TIMContainer getTimContainerDelivernote(){
	return tim_container_deliverynote;
    }
    public TIMContainer getTimContainerThirdparty(){
	return tim_container_thirdparty;
    }
    /**
     * This uses the standard Base64 alphabet, not the URL-safe one, so a character outside it
     * makes decode throw IllegalArgumentException. An absent signature gives an empty string
     * instead.
     */
    public String getTimSignatur(){
	if (tim_signature!=null){
	byte[] decodedBytes = Base64.getDecoder().decode(tim_signature);
	return ( Basic.bytesToHex(decodedBytes));
	}
	return "";
    }
    public String getTimeStamp(){
	return time_stamp;
    }
}
