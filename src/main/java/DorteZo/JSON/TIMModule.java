/*
 * A Gson model for the module description block that maps five JSON keys to fields. The two
 * integer keys come back as decimal strings and the others as they were read.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TIMModule {

    @SerializedName("tim_version")
    @Expose
    private String timVersion;
    @SerializedName("tim_tp_id")
    @Expose
    private String timTpId;
    @SerializedName("tim_tp_id_no")
    @Expose
    private Integer timTpIdNo;
    @SerializedName("item_profile")
    @Expose
    private Integer itemProfile;
    @SerializedName("certificate")
    @Expose
    private String timCertificate;

    public String getTimVersion() {
        return timVersion;
    }

    public String getTimTpId() {
        return timTpId;
    }

    /**
     * This getter and getItemProfile unbox their field, so the matching key must be present in the
     * JSON.
     */
    public String getTimTpIdNo() {
        return Integer.toString(timTpIdNo);
    }

    public String getItemProfile() {
        return Integer.toString(itemProfile);
    }

    public String getTimCertificate() {
        return timCertificate;
    }
}
