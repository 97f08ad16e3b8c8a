/*
 * Encodes a decimal integer string as packed BCD: a leading sign byte of 0x0C or 0x0D, then two
 * digits per byte, high nibble first.
 */
package DormeRel;

import java.util.ArrayList;
import java.util.List;

public class SigndBCD {

    public static byte[] toByteArray(String source) {
        if ("".equals(source)) {
            return null;
        }
        List<Byte> bcd = new ArrayList<>();
        StringBuffer string = new StringBuffer(source);
        byte b;
        // throws NumberFormatException for non-numeric input
        Integer.parseInt(source);
        int k=0;
        if (string.charAt(k)=='-'){
            bcd.add((byte)0xD);
            k++;
        } else bcd.add((byte)0xC);
        
        while (k < string.length() && string.charAt(k)=='0') k++;
        // Leading zeros after the sign are removed, so "0" leaves no digits and encodes as the
        // single byte 0x0C.
        string.delete(0, k);
        
        // An odd digit count is padded to even: "-123" becomes sign 0x0D followed by 0x01 and
        // 0x23.
        if (string.length()%2!=0) string.insert(0, '0');
        for (k=0; k< string.length(); k++){
            b = (byte) ((byte)string.charAt(k) - 48);
            b = (byte)((b<<4) & 0xf0);
            k++;
            b |= (byte)((byte)string.charAt(k) - 48);
            bcd.add(b);
        }
        
        Byte[] x = bcd.toArray(new Byte[0]);
        return toPrimitives(x);
    }

    static byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];
        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i];
        }
        return bytes;
    }
}
