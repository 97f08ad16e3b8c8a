/*
 * Maps the security block of a cash point closing: signing identifiers and sequence numbers,
 * currency, version, request type, and lists of modules, reports and tax mappings. Most getters
 * return the parsed values; getOperatorField returns "" for a missing value. The hash and
 * signature getters decode the stored Base64 and return hex, or "" when absent. Setters store the
 * raw strings, so they expect Base64 text, not hex.
 */
package DorteZo.JSON;

import DormeRel.Basic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Base64;
import java.util.List;

public class Security {

    @SerializedName("type")
    @Expose
    private String type;
    
    @SerializedName("operator_field")
    @Expose
    private String operatorField;
    
    @SerializedName("tim_tp_id")
    @Expose
    private String timTpId;
    
    /**
     * Parsed as Integer here, while TransactionsSecurity keeps the matching column as text.
     */
    @SerializedName("tim_tp_id_no")
    @Expose
    private Integer timTpIdNo;
    
    // base64 --> hex!!
    @SerializedName("tim_hash_transaction_items")
    @Expose
    private String timHashTransactionItems;

    @SerializedName("tim_seq_no_transaction")
    @Expose
    private Integer timSeqNoTransaction; 

    // base64 --> hex!!
    @SerializedName("tim_signature")
    @Expose
    private String timSignature;

    @SerializedName("tim_currency")
    @Expose
    private String timCurrency;

    /**
     * Bound to the JSON key version, even though the field is named timVersion.
     */
    @SerializedName("version")
    @Expose
    private String timVersion;

    @SerializedName("tim_modules")
    @Expose
    private List<TIMModule> tim_modules = null;

    @SerializedName("tim_reports")
    @Expose
    private List<TIMReport> tim_reports = null;

    @SerializedName("request_type")
    @Expose
    private String requestType;

    /**
     * Bound to the tax_mappings key, even though the field and its getter use TIM naming.
     */
    @SerializedName("tax_mappings")
    @Expose
    private List<TaxMappings> tim_mappings = null;



    
    public String getType() {
        return type;
    }

    /**
     * A null operator field becomes "" so it can be compared or printed without a null check.
     */
    public String getOperatorField() {

        if (this.operatorField == null ) {
            return "";
        } else {
            return operatorField;
        }
    }

    
    public void setType(String type) {
        this.type = type;
    }

    
    public String getTimTpId() {
        return timTpId;
    }

    
    public void setTimTpId(String timTpId) {
        this.timTpId = timTpId;
    }

    
    public Integer getTimTpIdNo() {
        return timTpIdNo;
    }

    
    public void setTimTpIdNo(Integer timTpIdNo) {
        this.timTpIdNo = timTpIdNo;
    }

    
    /**
     * Decodes on every call, so the field keeps the Base64 text. Invalid Base64 makes the decoder
     * throw IllegalArgumentException instead of returning text.
     */
    public String getTimHashTransactionItems() {

        if (this.timHashTransactionItems != null) {
            byte[] decodedBytes = Base64.getDecoder().decode(this.timHashTransactionItems);
            return Basic.bytesToHex(decodedBytes);
        } else {
            return "";
        }
    }

    
    /**
     * Expects Base64 text; a hex string stored here would be decoded as Base64 by the getter.
     */
    public void setTimHashTransactionItems(String timHashTransactionItems) {
        this.timHashTransactionItems = timHashTransactionItems;
    }

    
    public Integer getTimSeqNoTransaction() {
        return timSeqNoTransaction;
    }

    
    public void setTimSeqNoTransaction(Integer timSeqNoTransaction) {
        this.timSeqNoTransaction = timSeqNoTransaction;
    }

    
    /**
     * Same Base64-to-hex path as getTimHashTransactionItems, with "" for a missing signature. The
     * getter name ends in Signatur, while the setter ends in Signature.
     */
    public String getTimSignatur() {

        if (this.timSignature != null) {
            byte[] decodedBytes = Base64.getDecoder().decode(this.timSignature);
            return Basic.bytesToHex(decodedBytes);    
        } else {
            return "";
        }
        
    }

    
    public void setTimSignature(String timSignatur) {
        this.timSignature = timSignatur;
    }

    
    public String getTimCurrency() {
        return timCurrency;
    }

    
    /**
     * Returns Gson's list directly, or null when tim_modules is absent.
     */
    public List<TIMModule> getTIMmodules() {
        return this.tim_modules;
    }


    
    public List<TIMReport> getTIMreports() {
        return this.tim_reports;
    }

    
    public String getRequestType() {
        return requestType;
    }


    public List<TaxMappings> getTIMMappings() {
        return this.tim_mappings;
    }

}
