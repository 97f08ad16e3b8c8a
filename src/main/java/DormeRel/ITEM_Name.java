/*
 * Prepares item names as at most 16 filtered ASCII characters, either as plain bytes or as a block
 * of tag byte, length byte and name bytes.
 */
package DormeRel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ITEM_Name {

     public static String toString(String source) throws UnsupportedEncodingException {
        return ASCII.toString(source, 16);
    }

    public static byte[] toByteArray(String source) throws UnsupportedEncodingException{
        String result = toString(source);
        return result.getBytes("US-ASCII");
    }

    public static byte[] toTagedByteArray(byte[] source) throws UnsupportedEncodingException{
        if (source==null) return null;
        // The first source byte is kept as the tag, and the name is re-filtered so the length byte
        // never exceeds 16.
        byte[] b = toByteArray(Basic.fromTagedASCIItoString(source));
        List<Byte> result = new ArrayList<>();
        result.add(source[0]);
        result.add((byte)(b.length));
        for(byte x : b) result.add(x);
        return Basic.toPrimitives(Basic.toBytes(result));
    }
}
