/*
 * Maps the company JSON object down to its location, one step on the path that
 * Head.getVatDefinitions follows.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Company {

    @SerializedName("location")
    @Expose
    public Location location;
}
