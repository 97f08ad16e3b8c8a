/*
 * Checks Basic's INSIKA encoders against expected hex strings and reads tagged values back, each
 * assertion a worked byte-level example.
 */
package DormeRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BasicTest {

    /**
     * Converts List<Byte> through Byte[] and byte[] to hex, so that encoder results compare as
     * strings.
     */
    private static String hex(List<Byte> b) {
        return Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(b)));
    }

    /**
     * The hex input holds tag, length and value bytes; the readers skip the first two bytes and
     * use neither tag nor length.
     */
    private static byte[] tagged(String hex) {
        return Basic.hexStringToByteArray(hex);
    }

    @Test
    void insikaEncodingsAndTheirReading() throws Exception {
        // BCD: ungerade Ziffernzahl bekommt eine führende 0
        assertEquals("0700", hex(Basic.toBCD("700")));
        assertEquals("20240115", hex(Basic.toBCD("20240115")));
        // vorzeichenbehaftetes BCD, Vorzeichen-Nibble am Ende
        assertEquals("04491C", hex(Basic.toSignedInt("4491")));
        // Zero gives the digit "0" plus sign "C", two nibbles, so no padding is added and the
        // result is the single byte 0C.
        assertEquals("0C", hex(Basic.toSignedInt("0")));
        assertEquals("499D", hex(Basic.toSignedInt("-499")));
        // vorzeichenlose Binärzahl mit möglichst wenigen Bytes
        assertEquals("03D2", hex(Basic.toUnsignedInt("978")));
        // toByteArray gives 00 C8 for 200 because of the sign bit; the leading zero is stripped,
        // while 0 alone keeps one byte.
        assertEquals("C8", hex(Basic.toUnsignedInt("200")));
        assertEquals("00", hex(Basic.toUnsignedInt("0")));
        // zurücklesen: Vorzeichen aus dem letzten Nibble, Datum/Zeit behalten alle Ziffern
        assertEquals("4491", Basic.fromTagedBCDtoString(tagged("D80304491C")));
        assertEquals("0", Basic.fromTagedBCDtoString(tagged("D8010C")));
        assertEquals("-499", Basic.fromTagedBCDtoString(tagged("D902499D")));
        // 0930 has no C or D nibble at the end, so the leading zero stays as with a time.
        assertEquals("0930", Basic.fromTagedBCDtoString(tagged("CE020930")));
        assertEquals("978", Basic.fromTagedbytesToInt(tagged("C80203D2")));
        assertEquals("TIMI", Basic.fromTagedASCIItoString(tagged("C40454494D49")));
        assertEquals("", Basic.fromTagedBCDtoString(null));
        // Texte: klein, nur #0-9a-z, Leerzeichen entfallen, sonst #
        assertEquals("wasser0#5l", ASCII.toString("Wasser 0,5l", 16));
    }
}
