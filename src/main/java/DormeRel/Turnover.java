/*
 * Encodes a turnover string by delegating to Basic.toSignedInt.
 */
package DormeRel;

import java.util.List;

public class Turnover {
public static List<Byte> toByteArray(String source) {
        return Basic.toSignedInt(source);
    }  
}
