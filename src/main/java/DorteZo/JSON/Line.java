/*
 * Maps one transaction line of the JSON: business case, line number, source register, in-house and
 * storno flags, text and the Item it carries. Accessors return the parsed values, except
 * getStorno, which treats a missing flag as false.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Line {

    @SerializedName("business_case")
    @Expose
    private BusinessCase businessCase;

    @SerializedName("line_number")
    @Expose
    private String lineNumber;

    @SerializedName("source_cash_register")
    @Expose
    private SourceCashRegister sourceCashRegister;

    @SerializedName("in_house")
    @Expose
    private Boolean inHouse;

    @SerializedName("storno")
    @Expose
    private Boolean storno;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("item")
    @Expose
    private Item item;

    
    public BusinessCase getBusinessCase() {
        return businessCase;
    }

    
    public void setBusinessCase(BusinessCase businessCase) {
        this.businessCase = businessCase;
    }

    
    public String getLineNumber() {
        return lineNumber;
    }

    
    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    
    public SourceCashRegister getSourceCashRegister() {
        return sourceCashRegister;
    }

    
    public void setSourceCashRegister(SourceCashRegister sourceCashRegister) {
        this.sourceCashRegister = sourceCashRegister;
    }

    
    public Boolean getInHouse() {
        return inHouse;
    }

    
    public void setInHouse(Boolean inHouse) {
        this.inHouse = inHouse;
    }

    
    /**
     * Returns false for a missing storno flag, so callers can unbox the result without a null
     * check. Head.getStorno, by contrast, can return null.
     */
    public Boolean getStorno() {

        if (this.storno == null) {
           return false;
        } else {
            return storno;
        }
    }

    
    public void setStorno(Boolean storno) {
        this.storno = storno;
    }

    
    public String getText() {
        return text;
    }

    
    public void setText(String text) {
        this.text = text;
    }

    
    /**
     * Null when the JSON line has no item key, so callers must check it before reading quantities
     * or amounts.
     */
    public Item getItem() {
        return item;
    }

    
    public void setItem(Item item) {
        this.item = item;
    }

}
