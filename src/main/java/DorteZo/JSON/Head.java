/*
 * Maps the head object of a cash point closing, covering its descriptive data, flags, numbering,
 * timestamps, user, and several nested objects and lists. Most accessors return fields as parsed,
 * while getType turns a missing type into "". getVatDefinitions walks from company through
 * location and cash register to the VAT definitions list, so it needs that whole nested chain to
 * be present in the JSON.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Head {

    @SerializedName("type")
    @Expose
    private String type;
    
    @SerializedName("closing_cash_register")
    @Expose
    private ClosingCashRegister closingCashRegister;
    
    @SerializedName("description")
    @Expose
    private String description;
    
    @SerializedName("storno")
    @Expose
    private Boolean storno;
    
    @SerializedName("training")
    @Expose
    private Boolean training;
    
    @SerializedName("sequence_number")
    @Expose
    private Long sequenceNumber;
    
    @SerializedName("number")
    @Expose
    private Integer number;
    
    @SerializedName("timestamp_start")
    @Expose
    private String timestampStart;
    
    @SerializedName("timestamp_end")
    @Expose
    private String timestampEnd;
    
    @SerializedName("user")
    @Expose
    private User user;
    
    @SerializedName("allocation_groups")
    @Expose
    private List<String> allocationGroups = null;
    
    @SerializedName("discounts_per_vat_id")
    @Expose
    private List<Object> discountsPerVatId = null;
    
    @SerializedName("extra_amounts_per_vat_id")
    @Expose
    private List<Object> extraAmountsPerVatId = null;
    

    @SerializedName("company")
    @Expose
    private Company company;

    /**
     * An absent or null type becomes "" so callers can compare or print it without a null check.
     * Other String getters here, such as getDescription, still return null.
     */
    public String getType() {

        if (this.type == null ) {
            return "";
        } else {
            return type;
        }
    }

    
    public void setType(String type) {
        this.type = type;
    }

    
    public ClosingCashRegister getClosingCashRegister() {
        return closingCashRegister;
    }

    
    public void setClosingCashRegister(ClosingCashRegister closingCashRegister) {
        this.closingCashRegister = closingCashRegister;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        this.description = description;
    }

    
    /**
     * Returns the boxed Boolean as parsed, so it is null when storno is missing, and unboxing that
     * into a boolean throws NullPointerException. Line.getStorno maps null to false instead.
     */
    public Boolean getStorno() {
        return storno;
    }

    
    public void setStorno(Boolean storno) {
        this.storno = storno;
    }

    
    public Boolean getTraining() {
        return training;
    }

    
    public void setTraining(Boolean training) {
        this.training = training;
    }

    
    /**
     * Held as Long, which is wider than the Integer number field.
     */
    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    
    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    
    public Integer getNumber() {
        return number;
    }

    
    public void setNumber(Integer number) {
        this.number = number;
    }

    
    /**
     * Timestamps stay as the JSON strings and are not parsed into date types here.
     */
    public String getTimestampStart() {
        return timestampStart;
    }

    
    public void setTimestampStart(String timestampStart) {
        this.timestampStart = timestampStart;
    }

    
    public String getTimestampEnd() {
        return timestampEnd;
    }

    
    public void setTimestampEnd(String timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    
    public User getUser() {
        return user;
    }

    
    public void setUser(User user) {
        this.user = user;
    }

    
    public List<String> getAllocationGroups() {
        return allocationGroups;
    }

    
    public void setAllocationGroups(List<String> allocationGroups) {
        this.allocationGroups = allocationGroups;
    }

    
    public List<Object> getDiscountsPerVatId() {
        return discountsPerVatId;
    }

    
    public void setDiscountsPerVatId(List<Object> discountsPerVatId) {
        this.discountsPerVatId = discountsPerVatId;
    }

    
    public List<Object> getExtraAmountsPerVatId() {
        return extraAmountsPerVatId;
    }

    
    public void setExtraAmountsPerVatId(List<Object> extraAmountsPerVatId) {
        this.extraAmountsPerVatId = extraAmountsPerVatId;
    }
    
    /**
     * Follows company, then location, then cashRegister. If any of these is absent from the JSON,
     * the chain throws NullPointerException; if vat_definitions alone is absent, the result is
     * null. There is no setter for company, so only deserialisation fills this chain.
     */
    public List<VatDefinitions> getVatDefinitions() {
        return company.location.cashRegister.getVatDefinitions();
    }

}
