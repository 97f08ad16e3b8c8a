/*
 * Maps the cash_point_closing object that MyRoot holds. It groups the closing number, taxonomy
 * version, security block, head, cash statement and transaction list. Accessors carry the field
 * names without a get prefix and return the parsed values unchanged, including null for absent
 * keys.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cash_point_closing {

    @SerializedName("number")
    @Expose
    private Integer number;

    @SerializedName("taxonomy_version")
    @Expose
    private String taxonomy_version;


    @SerializedName("security")
    @Expose
    private Security security;

    @SerializedName("head")
    @Expose
    private Head head;

    @SerializedName("cash_statement")
    @Expose
    private Cash_statement cash_statement;

    @SerializedName("transactions")
    @Expose
    private List<JsonTransaction> transactions;


    public Integer number(){
        return number;
    }

    public String taxonomy_version(){
        return taxonomy_version;
    }

    public Security security() {
        return security;
    }

    public Head head() {
        return head;
    }

    public Cash_statement cash_statement() {
        return cash_statement;
    }

    /**
     * Returns Gson's list itself rather than a copy, so callers that modify it change this
     * object's state.
     */
    public List<JsonTransaction> transactions() {
        return transactions;
    }

}
