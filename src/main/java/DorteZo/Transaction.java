/*
 * Serialises one transaction's fields into a caller-supplied HashBuff as tagged entries and keeps
 * the resulting buffer as hex in verifyData. finish appends entries in a fixed order: 205, 206,
 * 196, 197, 198, 199, then the flag entries, 203, and containers 225 to 230. In hex that is CD,
 * CE, C4, C5, C6, C7, C9, CA, D7, CB, E1 to E6, the same order TransactionEncoded.makeBuffer
 * rebuilds from received data, so both sides produce comparable buffers. The item-list hash
 * depends on buff.sigAlgo, which finish takes from the TIM found in TimList before it hashes.
 */
package DorteZo;

import DormeRel.ASCII;
import DormeRel.Basic;
import DormeRel.DateTime;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tables.PrintableTIM;
import tables.TimList;

public class Transaction {

    public String tpId = "";
    public String tpIdNo = "";
    public String date = "";
    public String time = "";
    public String operatorId = "";
    public String currency = "";
    public String hashTransactionItems = "";
    public String hashItemList = "";
    public String seqNoTransaction = "";
    public boolean vatAddon = false;
    public boolean training = false;
    public boolean turnoverthird = false;
    public boolean deliverynote = false;
    public String sig = "";
    public TransactionContainer container[];
    public String profile = "";
    public String verifyData;
    /**
     * Only "transaction" makes date, time and operatorId mandatory; only "trTaxpayer" lets
     * hashTransactionItems supply tag 199 when no item list is passed.
     */
    public String xmlTag;

    public Transaction(String xmlTag) {
        this.xmlTag = xmlTag;
    }

    /**
     * Returns 0 on success and -1 when a required value is missing; on -1 buff keeps every entry
     * added before the failing check.
     */
    Integer finish(  HashBuff buff, HashBuff itemList, 
              TransactionContainer c1, TransactionContainer c2,
              TransactionContainer c3, TransactionContainer c4,
              TransactionContainer c5, TransactionContainer c6,
              transactionContainerTDTT ConThirdparty,
              transactionContainerTDTT ConDeliverynote,
              TimList TIMs) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        PrintableTIM TIM = null;
        List<Byte> hash;

        // A null TIM is allowed: the TIM block is skipped, and buff.key and buff.sigAlgo keep
        // whatever the caller set.
        TIM = TIMs.searchAndMakeTIM(tpId, tpIdNo);

        if (!date.isEmpty()) {
            buff.addTLV(205, DateTime.toByteArray( date));
        } else if (xmlTag.equals("transaction")) {
            return -1;
        }

        if (!time.isEmpty()) {
            buff.addTLV(206, DateTime.toByteArray( time));
        } else if (xmlTag.equals("transaction")) {
            return -1;
        }

        // A TIM that is found but has an empty id or number fails the call whatever xmlTag is.
        if (TIM != null) {
            if (TIM.getTpId().isEmpty()) {
                return -1;
            }
            buff.addTLV(196, Basic.toASCII( TIM.getTpId()));

            if (TIM.getTpIdNo().isEmpty()) {
                return -1;
            }
            buff.addTLV(197, Basic.toUnsignedInt(TIM.getTpIdNo()));
            buff.key = TIM.getPubKey();
            buff.sigAlgo = TIM.getSigAlgo();
        }
        
        if (!operatorId.isEmpty()) {
            buff.addTLV(198, ASCII.toByteArray(operatorId, 16));
        } else if (xmlTag.equals("transaction")) {
            return -1;
        }

        if (itemList != null) {
            // SHA-256 only for SHA256withECDSA in any letter case, SHA-1 otherwise, the same
            // choice TransactionEncoded makes; this must follow the TIM block that sets sigAlgo.
            if (buff.sigAlgo.equalsIgnoreCase("SHA256withECDSA")) {
                hash =  itemList.sha256hash();
                buff.addTLV(199, hash);
                hashItemList = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(hash)));
            } else {
                hash = itemList.sha1hash();
                buff.addTLV(199, hash);
                hashItemList = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(hash)));

            }
        } else if (xmlTag.equals("trTaxpayer")) {
            // Here the item-list hash is taken as given from hex, not computed.
            buff.addTLV(199, Basic.toByteList(Basic.hexStringToByteArray(hashTransactionItems)));
        }

        if (vatAddon) {
            buff.addTLV(201, null);
        }
        if (training) {
            buff.addTLV(202, null);
        }
        
        if (deliverynote) {
            buff.addTLV(215, null);
        }
       
        if (!seqNoTransaction.isEmpty()) {
            buff.addTLV(203, Basic.toUnsignedInt(seqNoTransaction));
        }

        // A fresh array each call; slots for null arguments stay null, and a container whose
        // toByteArray returns null (empty vatRate) stays in its slot but adds no entry.
        container = new TransactionContainer[6];

        container[0] = null;
        if (c1 != null) {
            container[0] = c1;
            List<Byte> c = c1.toByteArray();
            if (c != null) {
                buff.addTLV(225, c);
            }
        }

        container[1] = null;
        if (c2 != null) {
            container[1] = c2;
            List<Byte> c = c2.toByteArray();
            if (c != null) {
                buff.addTLV(226, c);
            }
        }
        container[2] = null;
        if (c3 != null) {
            container[2] = c3;
            List<Byte> c = c3.toByteArray();
            if (c != null) {
                buff.addTLV(227, c);
            }
        }
        container[3] = null;
        if (c4 != null) {
            container[3] = c4;
            List<Byte> c = c4.toByteArray();
            if (c != null) {
                buff.addTLV(228, c);
            }
        }
        container[4] = null;
        if (c5 != null) {
            container[4] = c5;
            List<Byte> c = c5.toByteArray();
            if (c != null) {
                buff.addTLV(229, c);
            }
        }
        container[5] = null;
        if (c6 != null) {
            container[5] = c6;
            List<Byte> c = c6.toByteArray();
            if (c != null) {
                buff.addTLV(230, c);
            }
        }

        // These containers only set flags and neither is encoded here; deliverynote is set after
        // tag 215 was decided, so it adds no entry to this buff.
        if (ConThirdparty != null) {
            turnoverthird = true;
        }
        
        if (ConDeliverynote != null) {
            deliverynote = true;
        }

        // Taken last, so it covers every entry added above plus anything buff already held.
        verifyData = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(buff.hash)));

        return 0;
    }
}
