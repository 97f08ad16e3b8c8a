/*
 * Maps a VAT definition's JSON id and percentage, which arrives as a Double such as 19.0; an
 * absent key leaves its field null.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VatDefinitions {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("percentage")
    @Expose
    private Double percentage;

    public Integer getId() {
        return id;
    }

    public Double getPercentage() {
        return percentage;
    }
}
