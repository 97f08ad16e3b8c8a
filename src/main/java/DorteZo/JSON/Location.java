/*
 * Package-private link from company to cash_register in the JSON; Head.getVatDefinitions reads its
 * public field directly.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

    class Location {

        @SerializedName("cash_register")
        @Expose
        public CashRegister cashRegister;
    }
