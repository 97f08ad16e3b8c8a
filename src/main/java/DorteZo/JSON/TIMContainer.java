/*
 * Maps the tim_turnover, tim_turnover_counter and tim_turnover_overflow JSON keys onto fields
 * spelled tim_turover, with @SerializedName supplying the JSON spelling. The class has no
 * accessors, so these values can be read only by reflection.
 */
package DorteZo.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TIMContainer {

    @SerializedName("tim_turnover")
    @Expose
    private Double tim_turover;
    
    @SerializedName("tim_turnover_counter")
    @Expose
    private Integer tim_turover_counter;

    @SerializedName("tim_turnover_overflow")
    @Expose
    private Integer tim_turover_overflow;

    
}
