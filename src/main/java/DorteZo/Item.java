/*
 * Holds one line item as strings and flags, where an empty string or false means "absent". addItem
 * appends a tag-length-value record to a HashBuff for each present field, and finishItemList
 * prints the buffer's hash in hex.
 */
package DorteZo;

import DormeRel.ASCII;
import DormeRel.Basic;
import DormeRel.DateTime;
import DormeRel.Turnover;

import java.io.UnsupportedEncodingException;

public class Item {
    /**
     * Every string field starts as "" so addItem can test it with isEmpty(). Setting one of these
     * to null makes that direct isEmpty() call throw.
     */
    public String qnt = "";
    public String unit = "";
    public String name = "";
    public boolean discountSurcharge = false;
    public boolean voucher = false;
    public boolean thirdParty = false;
    public boolean deliverynote = false;
    public String price1 = "";
    public String price2 = "";
    public String price3 = "";
    public String price4 = "";
    public String price5 = "";
    public String price6 = "";
    public String startDate = "";
    public String startTime = "";
    public String dist = "";
    public String hired = "";
    public String touren = "";
    
    /**
     * Records are appended in the order of these checks, so moving a block changes the byte order
     * of the buffer. Fields that are empty or false produce no record.
     */
    void addItem(HashBuff buff) throws UnsupportedEncodingException {
        if (!qnt.isEmpty()) {
            // The quantity goes through toPurByteArray, while unit and name use toByteArray. The
            // second argument differs per field: 16, 8 and 16.
            buff.addTLV(0xa0, ASCII.toPurByteArray(qnt, 16));
        }
        if (!unit.isEmpty()) {
            buff.addTLV(0xa1, ASCII.toByteArray(unit, 8));
        }
        if (!name.isEmpty()) {
            buff.addTLV(0xa2, ASCII.toByteArray(name, 16));
        }
        if (discountSurcharge) {
            // Each boolean flag is written as its tag with a null value, so its presence alone
            // carries the information.
            buff.addTLV(0xaa, null);
        }
        if (voucher) {
            buff.addTLV(0xab, null);
        }
        if (thirdParty) {
            buff.addTLV(0xac, null);
        }
        if (!dist.isEmpty()) {
            buff.addTLV(0xb0, Basic.toUnsignedInt(dist));
        }
        // Unlike the fields above, the six prices pass through Basic.checkNullValue before the
        // emptiness test.
        if (!Basic.checkNullValue(price1).isEmpty()) {
            buff.addTLV(0xb1, Turnover.toByteArray(price1));
        }
        if (!Basic.checkNullValue(price2).isEmpty()) {
            buff.addTLV(0xb2, Turnover.toByteArray(price2));
        }
        if (!Basic.checkNullValue(price3).isEmpty()) {
            buff.addTLV(0xb3, Turnover.toByteArray(price3));
        }
        if (!Basic.checkNullValue(price4).isEmpty()) {
            buff.addTLV(0xb4, Turnover.toByteArray(price4));
        }
        if (!Basic.checkNullValue(price5).isEmpty()) {
            buff.addTLV(0xb5, Turnover.toByteArray(price5));
        }
        if (!Basic.checkNullValue(price6).isEmpty()) {
            buff.addTLV(0xb6, Turnover.toByteArray(price6));
        }
        if (!startDate.isEmpty()) {
            buff.addTLV(0xbd, DateTime.toByteArray(startDate));
        }
        if (!startTime.isEmpty()) {
            buff.addTLV(0xbe, DateTime.toByteArray(startTime));
        }
    }
    
    /**
     * Only prints. trNr appears in the label, and buff is read but not changed.
     */
    void finishItemList(HashBuff buff, String trNr) throws UnsupportedEncodingException {
        // Hash des Item-Puffers als Hex ausgeben
        System.out.println("TR:" + trNr + " Item buffer to hash");
        // buff.hash is converted in three steps to a primitive byte array and then to a hex
        // string.
        String hex = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(buff.hash)));
        System.out.println(hex);
    }
}
