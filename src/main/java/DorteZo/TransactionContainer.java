/*
 * Holds string amounts for one container (turnover, turnoverNeg, turnoverthird, vat, vatRate) and
 * encodes three of them as tagged entries; setData normalises vatRate before toByteArray packs it.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class TransactionContainer extends transactionContainerTDTT {
    
    public String turnoverthird;
    public String vat;
    public String vatRate;

    public TransactionContainer() {
        turnover = "";
        turnoverNeg = "";
        turnoverthird = "";
        vat = "";
        vatRate = "";
    }

    /**
     * vatRate loses leading zeros but keeps at least two characters, then gets a '0' prefix if its
     * length is odd, so its digits pair into bytes: "0007" becomes "07", "0700" becomes "700" then
     * "0700", "7" becomes "07". A null vatRate throws from the StringBuffer constructor.
     */
    void setData(String turnover, String turnoverNeg, String turnoverthird, String vat, String vatRate) {
        this.turnover = Basic.checkNullValue(turnover);
        this.turnoverNeg = Basic.checkNullValue(turnoverNeg);
        this.turnoverthird = Basic.checkNullValue(turnoverthird);
        this.vat = vat;
      
        StringBuffer string = new StringBuffer(vatRate);
        // delete leading 0
        int k = 0;
        while ((k < (string.length() - 2)) && ((string.charAt(k)) == '0')) {
            k++;
        }
        string.delete(0, k);
        if (string.length() % 2 != 0) {
            string.insert(0, '0');
        }
        this.vatRate = string.toString();
    }

    /**
     * Null when vatRate is empty; otherwise tags 216, 219, 214 (D8, DB, D6) in that order, with a
     * missing turnover encoded as "0"; turnoverNeg and vat are never encoded.
     */
    List<Byte> toByteArray() {
        if (vatRate.isEmpty()) {
            return null;
        }
        HashBuff buff = new HashBuff();
        
        if (!turnover.isEmpty()) {
            buff.addTLV(216, Turnover.toByteArray(turnover));
        } else {
            buff.addTLV(216, Turnover.toByteArray("0"));
        }
        
        if (!vatRate.isEmpty()) {
            buff.addTLV(219, Basic.toBCD(vatRate));
        }
        if (!turnoverthird.isEmpty()) {
            buff.addTLV(214, Turnover.toByteArray(turnoverthird));
        }
        return buff.hash;
    }
}
