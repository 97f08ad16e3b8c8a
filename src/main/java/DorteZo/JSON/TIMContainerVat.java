/*
 * A Gson model for one VAT turnover entry, filled from the JSON keys named in @SerializedName. The
 * getters return the turnover amounts and the rate as text, and replace an absent negative
 * turnover or flag with a default.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TIMContainerVat {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("tim_turnover")
    @Expose
    private Double tim_turnover;
    @SerializedName("tim_turnover_negative")
    @Expose
    private Double tim_turnover_negative;
    @SerializedName("tim_turnover_vat_rate")
    @Expose
    private Double tim_turnover_vat_rate;
    @SerializedName("tim_turnover_overflow")
    @Expose
    private Boolean tim_turnover_overflow;
    @SerializedName("tim_turnover_vat_changed")
    @Expose
    private Boolean tim_turnover_vat_changed;

    public Integer getId(){
	return id;
    }
    /**
     * This getter unboxes tim_turnover, so the key must be present. Double.toString gives text
     * such as "12.5", and switches to forms such as "1.0E7" from ten million up.
     */
    public String getTIMturnover(){
	return Double.toString(tim_turnover);
    }
    /**
     * A missing negative turnover reads as "0", whereas a present zero reads as "0.0".
     */
    public String getTIMturnoverNeg(){
	if (tim_turnover_negative == null)
	    return "0";
	return Double.toString(tim_turnover_negative);
    }
    public String getTIMVatRate(){
	return Double.toString(tim_turnover_vat_rate);
    }
    /**
     * An absent flag counts as false here and in getTIMVatChange, so callers never unbox a null.
     */
    public boolean getTIMOverflow(){
	if (tim_turnover_overflow == null)
	     return false;	
	return tim_turnover_overflow;
    }
    public boolean getTIMVatChange(){
	if (tim_turnover_vat_changed == null)
	     return false;	
	
	return tim_turnover_vat_changed;
    }
    
}
