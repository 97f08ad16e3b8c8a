/*
 * Package-private holder for the vat_definitions JSON list, which Head.getVatDefinitions reaches
 * through Company and Location.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

    class CashRegister {
        @SerializedName("vat_definitions")
        @Expose
        private List<VatDefinitions> vatDefinitions;
        
        /**
         * Returns the list Gson built, or null if the key was missing.
         */
        public List<VatDefinitions> getVatDefinitions() {
            return vatDefinitions;
        }    
    }
