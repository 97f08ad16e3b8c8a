package DormeRel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Grundlegende INSIKA Kodierungen (TLV, BCD, Binärzahlen, ASCII)
 */
public class Basic {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * gepackte BCD Zahl, zwei Ziffern je Byte, bei ungerader Anzahl eine führende 0
     *
     * @param source Ziffernfolge (Datum, Zeit, Steuersatz)
     * @return BCD Bytes
     */
    public static List<Byte> toBCD(String source) {
        // Odd digit counts get a leading 0 nibble, so "700" becomes 07 00 and "20240115" stays 20
        // 24 01 15.
        return nibblesToBytes(source);
    }

    /**
     * vorzeichenbehaftete BCD Zahl, Vorzeichen-Nibble am Ende (C positiv, D negativ)
     *
     * @param source Betrag in Cent, z.B. "4491" oder "-499"
     * @return BCD Bytes, z.B. 04 49 1C
     */
    public static List<Byte> toSignedInt(String source) {
        // Only digits with an optional sign are accepted, otherwise BigInteger throws
        // NumberFormatException. abs().toString() drops leading zeros, so "-0499" encodes like
        // "-499".
        BigInteger value = new BigInteger(source.trim());
        // Worked example: "4491" gives "4491C", which is five nibbles and is padded to 04 49 1C.
        // "-499" gives "499D", which is even, so it stays 49 9D.
        return nibblesToBytes(value.abs().toString() + (value.signum() < 0 ? 'D' : 'C'));
    }

    /**
     * vorzeichenlose Binärzahl, big-endian, mit möglichst wenigen Bytes (0 ergibt 00)
     */
    public static List<Byte> toUnsignedInt(String source) {
        // toByteArray is two's complement, so 200 comes out as 00 C8. The loop below strips such
        // leading zero bytes.
        byte[] b = new BigInteger(source.trim()).toByteArray();
        int start = 0;
        // The loop stops before the last byte, so 0 still yields the single byte 00.
        while (start < b.length - 1 && b[start] == 0) {
            start++;
        }
        List<Byte> result = new ArrayList<>();
        for (int i = start; i < b.length; i++) {
            result.add(b[i]);
        }
        return result;
    }

    public static List<Byte> toASCII(String source) {
        return toByteList(source.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * liest den Wert eines BCD TLV: ein abschließendes C/D Nibble gibt das Vorzeichen,
     * dann entfallen führende Nullen; ohne Vorzeichen bleiben alle Ziffern (Datum, Zeit)
     */
    public static String fromTagedBCDtoString(byte[] source) {
        if (source == null || source.length < 2) {
            return "";
        }
        // Start at index 2 to skip the tag byte and the length byte. The length byte itself is not
        // checked.
        String digits = bytesToHex(source, 2);
        if (digits.endsWith("C") || digits.endsWith("D")) {
            // BigInteger drops leading zeros: 04 49 1C gives "04491", which becomes "4491".
            String value = new BigInteger(digits.substring(0, digits.length() - 1)).toString();
            // Zero never gets a minus sign, even with a D nibble.
            return digits.endsWith("D") && !value.equals("0") ? "-" + value : value;
        }
        // With no sign nibble every digit is kept, so a time 09 30 reads back as "0930".
        return digits;
    }

    public static String fromTagedbytesToInt(byte[] source) {
        if (source == null || source.length < 2) {
            return "";
        }
        // BigInteger(1, ...) reads the bytes after tag and length as unsigned, so C8 is 200, not
        // -56. An empty value gives "0".
        byte[] value = new byte[source.length - 2];
        System.arraycopy(source, 2, value, 0, value.length);
        return new BigInteger(1, value).toString();
    }

    public static String fromTagedASCIItoString(byte[] source) {
        if (source == null || source.length < 2) {
            return "";
        }
        return new String(source, 2, source.length - 2, StandardCharsets.US_ASCII);
    }

    /**
     * @return Tag, Länge, Wert; null wenn kein Wert vorhanden ist
     */
    public static byte[] toTagedByteArray(byte tag, byte[] value) {
        if (value == null) {
            return null;
        }
        // The length must fit in one byte. A value over 255 bytes stores only the low 8 bits of
        // its length.
        byte[] result = new byte[value.length + 2];
        result[0] = tag;
        result[1] = (byte) value.length;
        System.arraycopy(value, 0, result, 2, value.length);
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0);
    }

    public static String bytesToHex(byte[] bytes, int start) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < bytes.length; i++) {
            // The & 0xF is needed because >> sign-extends negative bytes; without it C8 would
            // index out of HEX.
            sb.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String s) {
        // A trailing odd character is ignored. A non-hex pair throws NumberFormatException.
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static byte[] toPrimitives(Byte[] oBytes) {
        return SigndBCD.toPrimitives(oBytes);
    }

    public static Byte[] toBytes(List<Byte> list) {
        return list.toArray(new Byte[0]);
    }

    public static List<Byte> toByteList(byte[] bytes) {
        List<Byte> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    public static String checkNullValue(String s) {
        return s == null ? "" : s;
    }

    public static String twoDigitString(int number) {
        return String.format("%02d", number);
    }

    /**
     * Euro oder Prozent als Double in Hundertstel: 12.34 ergibt "1234", 19.0 ergibt "1900"
     */
    public static String doubleToPrice(Double value) {
        // Rounds to the nearest hundredth. A null value throws NullPointerException when unboxed.
        return Long.toString(Math.round(value * 100));
    }

    /**
     * Menge so, wie die Kasse sie geschickt hat: "1.0" ergibt "1", "2,50" ergibt "2.5"
     */
    public static String checkQnt(String qnt) {
        try {
            // stripTrailingZeros turns "10" into 1E+1, and toPlainString writes it back as "10".
            // Unparsable input is returned unchanged.
            return new BigDecimal(qnt.trim().replace(',', '.')).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return qnt;
        }
    }

    /**
     * DSFinV-K USt-Schlüssel auf den TIM Container 1-6 abbilden
     */
    public static Integer changeBasicTaxId(Integer id) {
        // The switch unboxes id, so null throws NullPointerException. Keys not listed pass through
        // unchanged.
        switch (id) {
            case 7:         // nicht ermittelbar
                return 5;
            case 11:        // 19% historisch
                return 1;
            case 12:        // 7% historisch
                return 2;
            default:
                return id;
        }
    }

    /**
     * Steuersatz für die Anzeige: "1900" ergibt "19,00%"
     */
    public static String procUSTs(String rate) {
        if (rate == null || rate.isEmpty()) {
            return "";
        }
        // BigInteger removes leading zeros before formatting. Non-numeric rates throw
        // NumberFormatException.
        return Currency.curFormat(new BigInteger(rate).toString()) + "%";
    }

    // Nibble-Folge (Ziffern und Vorzeichen) in Bytes, bei ungerader Anzahl mit führender 0
    private static List<Byte> nibblesToBytes(String nibbles) {
        if (nibbles.length() % 2 != 0) {
            nibbles = "0" + nibbles;
        }
        return toByteList(hexStringToByteArray(nibbles));
    }
}
