/*
 * Normalises text for byte encoding: toString lowercases it, keeps digits, lowercase letters and
 * '#', turns other non-space characters into '#', drops spaces and caps the length; toByteArray
 * encodes that result as US-ASCII, while toPurByteArray only truncates.
 */
package DormeRel;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ASCII {

    /**
     *
     * @param source String to convert
     * @param maxLength maximum length of the result
     * @return INSIKA String Format
     */
    public static String toString(String source, int maxLength) throws UnsupportedEncodingException {
        String result = "";
        String erlaubteZeichen = "#0123456789abcdefghijklmnopqrstuvwxyz";
        String h;
        source = source.toLowerCase();
        // Characters outside US-ASCII become '?' here, which the filter then maps to '#'; for
        // example "Ab c!" yields "abc#".
        byte[] bytes = source.getBytes("US-ASCII");
        for (byte i : bytes) {
            h = String.valueOf((char) i);
            if (erlaubteZeichen.contains(h)) {
                result = result + h;
            } else {
                if (!h.equals(" ")) {
                    result = result + "#";
                }
            }
            // Checked after each appended character, so a maxLength of 3 stops at three output
            // characters; dropped spaces do not count toward it.
            if (result.length() == maxLength) {
                break;
            }
        }
        return result;
    }

    public static List<Byte> toByteArray(String source, int maxLength) throws UnsupportedEncodingException {
        String result = toString(source, maxLength);
        byte[] b = result.getBytes("US-ASCII");
        return Basic.toByteList(b);
    }

    public static List<Byte> toPurByteArray(String source, int maxLength) throws UnsupportedEncodingException {
        String result = "";
        String h;
        byte[] bytes = source.getBytes("US-ASCII");
        for (byte i : bytes) {
            h = String.valueOf((char) i);
            result = result + h;
            if (result.length() == maxLength) {
                break;
            }
        }
        byte[] b = result.getBytes("US-ASCII");
        return Basic.toByteList(b);
    }
}
