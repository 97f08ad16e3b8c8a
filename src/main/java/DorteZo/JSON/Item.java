/*
 * Maps one item of a transaction line: identifiers, a quantity with an optional factor and unit,
 * group data, a unit price, typed per-VAT base amounts, and untyped discount, extra-amount and
 * sub-item lists. getQuantity scales the quantity by the factor when one is present, and
 * getQuantityMeasure returns "" for a missing unit. The other accessors return parsed values
 * unchanged.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {

    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("gtin")
    @Expose
    private String gtin;

    @SerializedName("quantity")
    @Expose
    private Double quantity;

    @SerializedName("quantity_factor")
    @Expose
    private Integer quantityFactor;

    @SerializedName("quantity_measure")
    @Expose
    private String quantityMeasure;

    @SerializedName("group_id")
    @Expose
    private Integer groupId;

    @SerializedName("group_name")
    @Expose
    private String groupName;

    @SerializedName("price_per_unit")
    @Expose
    private Double pricePerUnit;

    @SerializedName("base_amounts_per_vat_id")
    @Expose
    private List<BaseAmountsPerVatId> baseAmountsPerVatId = null;

    @SerializedName("discounts_per_vat_id")
    @Expose
    private List<Object> discountsPerVatId = null;

    @SerializedName("extra_amounts_per_vat_id")
    @Expose
    private List<Object> extraAmountsPerVatId = null;

    /**
     * Sub-items are kept as untyped Objects, so Gson produces generic maps for them rather than
     * nested Items.
     */
    @SerializedName("sub_items")
    @Expose
    private List<Object> subItems = null;

    
    public String getNumber() {
        return number;
    }

    
    public void setNumber(String number) {
        this.number = number;
    }

    
    public String getGtin() {
        return gtin;
    }

    
    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    
    /**
     * With no factor, the raw quantity comes back, possibly null. With a factor, both values are
     * unboxed and multiplied: for example, quantity 2.5 and factor 4 give 10.0. A factor without a
     * quantity throws NullPointerException on unboxing, so the quantity must be set whenever the
     * factor is.
     */
    public Double getQuantity() {
        if (quantityFactor == null) {
            return quantity;
        } else {
            return this.quantity * this.quantityFactor;
        }
    }

    
    /**
     * Stores the unscaled value; any factor is applied later, in getQuantity.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    
    public Integer getQuantityFactor() {
        return quantityFactor;
    }

    
    public void setQuantityFactor(Integer quantityFactor) {
        this.quantityFactor = quantityFactor;
    }

    
    /**
     * A missing unit becomes "" so it can be appended to output without a null check.
     */
    public String getQuantityMeasure() {
        if (this.quantityMeasure == null) {
            return "";
        } else {
            return quantityMeasure;
        }
    }

    
    public void setQuantityMeasure(String quantityMeasure) {
        this.quantityMeasure = quantityMeasure;
    }

    
    public Integer getGroupId() {
        return groupId;
    }

    
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    
    public String getGroupName() {
        return groupName;
    }

    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    
    public Double getPricePerUnit() {
        return pricePerUnit;
    }

    
    public void setPricePerUnit(Double pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    
    public List<BaseAmountsPerVatId> getBaseAmountsPerVatId() {
        return baseAmountsPerVatId;
    }

    
    public void setBaseAmountsPerVatId(List<BaseAmountsPerVatId> baseAmountsPerVatId) {
        this.baseAmountsPerVatId = baseAmountsPerVatId;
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

    
    public List<Object> getSubItems() {
        return subItems;
    }

    
    public void setSubItems(List<Object> subItems) {
        this.subItems = subItems;
    }

}
