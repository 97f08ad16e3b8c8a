/*
 * Rebuilds, from a received Base64 request and response, the byte buffer used for the signature
 * check, and extracts the signature itself. finish decodes and joins both parts, zerlegeInput
 * splits them into tagged entries kept in byte-array fields, and makeBuffer reassembles those
 * entries in the order Transaction.finish writes them. makeBuffer replaces the received item-list
 * hash with one computed from decodedItemList and filters each container. fillItemList should run
 * before finish, since the item digest covers whatever decodedItemList holds then, an empty array
 * otherwise. Pos and EintragPos are cursors held in fields, so parsing calls on one object must
 * not be interleaved.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.ITEM_Name;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.TimList;

public class TransactionEncoded {

    String transactionRequest;
    String transactionResponse;
    String itemListEncoded;

    public String profile;
    public String hashData;
    public String hashTransactionItems;
    public String hashItemList;
    byte[] digestHashItemList;
    public String verifyData;//Data for sig valid check
    public String sig;
    public String xmlTag;

    /**
     * Raw decoded item-list bytes, not the parsed items; the digest covers exactly these bytes.
     */
    private byte[] decodedItemList = new byte[0];

    PrintableTIM TIM;

    public TransactionEncoded(String xmlTag) {
        transactionRequest = "";
        transactionResponse = "";
        itemListEncoded = "";
        this.xmlTag = xmlTag;
    }

    /**
     * Request bytes come first, then response bytes, so a tag present in both ends up with the
     * response's value, since later entries overwrite fields. The rebuilt buffer is appended to
     * whatever buff.hash already holds, and the signature entry's value is returned as hex.
     */
    String finish(HashBuff buff, TimList TIMs)
            throws Exception {
        Base64.Decoder decoder;
        List<Byte> decoded;
        decoder = Base64.getDecoder();
        decoded = Basic.toByteList(decoder.decode(transactionRequest.getBytes()));

        decoded.addAll(Basic.toByteList(decoder.decode(transactionResponse.getBytes())));

        zerlegeInput(Basic.toPrimitives(Basic.toBytes(decoded)));

        // Looked up before makeBuffer, because whether the item digest is computed and which
        // algorithm it uses both depend on this TIM.
        TIM = TIMs.searchAndMakeTIM(getTpId(), getTpIdNo());

        if (TIM != null) {
            buff.key = TIM.getPubKey();
            buff.sigAlgo = TIM.getSigAlgo();
        }

        buff.hash.addAll((Basic.toByteList(makeBuffer())));

        verifyData = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(buff.hash)));
        sig = Basic.bytesToHex(Sig);
        
        return sig;
    }

    /**
     * Each holds one whole entry including its tag and length bytes, except Sig, stored without
     * them; null means the entry was absent.
     */
    byte[] Datum = null;
    byte[] Time = null;
    byte[] Bediener = null;
    byte[] TIM_ID = null;
    byte[] TIM_Nr = null;
    byte[] Sig = null;
    byte[] SeqNr = null;
    byte[] Cont1 = null;
    byte[] Cont2 = null;
    byte[] Cont3 = null;
    byte[] Cont4 = null;
    byte[] Cont5 = null;
    byte[] Cont6 = null;
    byte[] Umsatz = null;
    byte[] Umsatzsteuersatz = null;
    byte[] Hash = null;
    byte[] Excl = null;
    byte[] Train = null;
    byte[] Cur = null;
    byte[] byte_deliveryNote = null;
    byte[] byte_turnoverthird = null;
    /**
     * Slots 0 to 5 match tags E1 to E6.
     */
    public TransactionContainer container[] = new TransactionContainer[6];
    public boolean turnoverthird = false;
    public boolean deliverynote = false;
    /**
     * Cursor used by NextPos, byte_toContainer and fillItemList.
     */
    int Pos;

    /**
     * Copies the entry at EintragPos, using the byte after the tag as a one-byte length, and moves
     * EintragPos past it: C5 02 01 23 gives l = 4, returns all four bytes and advances by 4. An
     * entry running past the array end throws ArrayIndexOutOfBoundsException.
     */
    byte[] NextEintrag(byte[] line) {
        byte[] res;
        int l;

        l = line[EintragPos + 1] + 2;
        res = new byte[l];
        int i = 0;
        while (i < l) {
            res[i++] = line[EintragPos++];
        }
        return res;
    }
    int EintragPos;

    // Splits the TLV input into its tagged entries
    void zerlegeInput(byte[] HexInput)
            throws UnsupportedEncodingException, Exception {
        EintragPos = 0;

        {

            int max = container.length;
            for (int i = 0; i < max; i++) {
                container[i] = null;
            }
        }

        while (EintragPos < HexInput.length) {
            // Known tags consume their whole entry; any other byte advances by one only, so the
            // bytes of an unrecognised entry are themselves examined as possible tags.
            switch (HexInput[EintragPos]) {

                case (byte) 0x9E:
                    {
                        // The two header bytes are cut off so Sig holds only the value.
                        Sig = NextEintrag(HexInput);
                        if (Sig != null) {
                            byte H[] = new byte[Sig.length - 2];
                            System.arraycopy(Sig, 2, H, 0, Sig.length - 2);
                            Sig = H;
                        }
                    }
                    break;

                case (byte) 0xC4:
                    {
                        TIM_ID = NextEintrag(HexInput);
                    }
                    break;

                case (byte) 0xC5:
                    {
                        TIM_Nr = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xC6:
                    {
                        Bediener = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xC7:
                    {
                        Hash = NextEintrag(HexInput);
                        // Kept as hex in hashTransactionItems; makeBuffer ignores Hash and writes
                        // a freshly computed digest.
                        hashTransactionItems = Basic.bytesToHex(Hash, 2);
                    }
                    break;
                case (byte) 0xC8:
                    {
                        // Read by getCurrency but not written back by makeBuffer.
                        Cur = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xC9:
                    {
                        Excl = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xCA:
                    {
                        Train = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xCB:
                    {
                        SeqNr = NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xCD:
                    {
                        Datum = NextEintrag(HexInput);
                        // TODO check dateformat==BCD
                    }
                    break;

                case (byte) 0xCE:
                    {
                        Time = NextEintrag(HexInput);
                        // TODO check timeformat==BCD
                    }
                    break;

                case (byte) 0xD7:
                    {
                        byte_deliveryNote = NextEintrag(HexInput);
                    }
                    break;

                case (byte) 0xE1:
                    {
                        Cont1 = NextEintrag(HexInput);
                        // The raw entry is kept for makeBuffer and also parsed into a
                        // TransactionContainer for callers.
                        container[0] = byte_toContainer(Cont1);
                    }	
                    break;
                case (byte) 0xE2:
                    {
                        Cont2 = NextEintrag(HexInput);
                        container[1] = byte_toContainer(Cont2);
                    }	
                    break;
                    case (byte) 0xE3:
                    {
                        Cont3 = NextEintrag(HexInput);
                        container[2] = byte_toContainer(Cont3);
                    }	
                    break;
                case (byte) 0xE4:
                    {
                        Cont4 = NextEintrag(HexInput);
                        container[3] = byte_toContainer(Cont4);
                    }	
                    break;
                case (byte) 0xE5:
                    {
                        Cont5 = NextEintrag(HexInput);
                        container[4] = byte_toContainer(Cont5);
                    }	
                    break;
                case (byte) 0xE6:
                    {
                        Cont6 = NextEintrag(HexInput);
                        container[5] = byte_toContainer(Cont6);
                    }
                    break;
                case (byte) 0xE7:
                    {
                        // Only the flag is kept; the entry's contents are stepped over.
                        turnoverthird = true;
                        NextEintrag(HexInput);
                    }
                    break;
                case (byte) 0xE8:
                    {
                        deliverynote = true;
                        NextEintrag(HexInput);
                    }
                    break;

                default:
                    EintragPos++;
                    break;
            }
        }
    }

    /**
     * Order matches Transaction.finish: CD, CE, C4, C5, C6, C7, C9, CA, D7, CB, then E1 to E6;
     * absent entries are skipped by putInToHash, and the signature, currency, E7 and E8 entries
     * are left out.
     */
    byte[] makeBuffer()
            throws UnsupportedEncodingException, Exception {
        byte[] result = null;

        result = putInToHash(result, Datum);
        result = putInToHash(result, Time);
        result = putInToHash(result, TIM_ID);
        result = putInToHash(result, TIM_Nr);
        // The operator entry is re-encoded through ITEM_Name instead of being copied as received.
        result = putInToHash(result, ITEM_Name.toTagedByteArray( Bediener));
        
        // Must come before the C7 entry below, which reads digestHashItemList.
        calculatedHashTransactionItems();

        result = putInToHash(result, Basic.toTagedByteArray((byte) 0xC7, digestHashItemList));
	result = putInToHash(result, Excl);
        result = putInToHash(result, Train);
        result = putInToHash(result, byte_deliveryNote);
        result = putInToHash(result, SeqNr);

        result = putInToHash(result, hashContainer(Cont1));
        result = putInToHash(result, hashContainer(Cont2));
        result = putInToHash(result, hashContainer(Cont3));
        result = putInToHash(result, hashContainer(Cont4));
        result = putInToHash(result, hashContainer(Cont5));
        result = putInToHash(result, hashContainer(Cont6));
        
        return result;
    }

    // Drops the D9 and DA entries and inserts a zero D8 entry if none is present
    byte[] hashContainer(byte[] Container)
            throws UnsupportedEncodingException, Exception {

        if (Container == null) {
            return null;
        } else {

            int Cont_Pos;
            int Result_Pos;
            byte[] result;
            // Both offsets start at 2 to pass the container's own tag and length, copied unchanged
            // and patched once the filtered size is known.
            Cont_Pos = 2;
            Result_Pos = 2;
            result = new byte[Container[1] + 2];
            System.arraycopy(Container, 0, result, 0, 2);
            boolean hasD8=false;

            while (Cont_Pos < Container.length) {
                if(Container[Cont_Pos]==(byte) 0xD8 )hasD8=true;
                 
                // D9 and DA are what byte_toContainer reads as turnoverNeg and vat, which
                // TransactionContainer.toByteArray never encodes, so dropping them lets the
                // rebuilt container match the sending side.
                if (Container[Cont_Pos] != (byte) 0xD9 & Container[Cont_Pos] != (byte) 0xDA) {
                    System.arraycopy(Container, Cont_Pos, result, Result_Pos, Container[Cont_Pos + 1] + 2);
                    Result_Pos += Container[Cont_Pos + 1] + 2;
                }
                Cont_Pos += Container[Cont_Pos + 1] + 2;
            }
            // E1 08 DB 02 07 00 D9 02 01 00 keeps DB 02 07 00 (Result_Pos 6) and becomes E1 07 D8
            // 01 0C DB 02 07 00, with D8 placed first as in toByteArray.
            if(hasD8==false) {
                byte[] H = new byte[Result_Pos + 3];
                H[0] = result[0];
                H[1] = (byte) (H.length - 2);
                H[2] = (byte) 0xD8;
                H[3] = (byte) 1;
                H[4] = (byte) 0xC;
                System.arraycopy(result, 2, H, 5, H.length - 5);
                return H;
            } else {
                // E1 08 D8 02 01 00 DA 02 00 10 is trimmed to E1 04 D8 02 01 00, its length byte
                // recomputed from the kept bytes.
                byte[] H = new byte[Result_Pos ];
                System.arraycopy(result, 0, H, 0, Result_Pos );
                H[1]=(byte) (H.length-2);
                return H;
            }
        }
    }

    /**
     * Returns a new array holding ToHash followed by Param; a null Param returns ToHash unchanged,
     * and a null ToHash yields a copy of Param, so a chain of calls can start from null.
     */
    byte[] putInToHash(byte[] ToHash, byte[] Param) {

        if (Param != null) {

            if (ToHash == null) {
                return Param.clone();
            }
            byte H[] = new byte[ToHash.length + Param.length];

            System.arraycopy(ToHash, 0, H, 0, ToHash.length);
            System.arraycopy(Param, 0, H, ToHash.length, Param.length);
            return H;
        }
        return ToHash;
    }

    public String getDate() {
        return Basic.fromTagedBCDtoString(Datum);
    }

    public String getTime() {
        return Basic.fromTagedBCDtoString(Time);
    }


    public String getOperatorId() {
        return Basic.fromTagedASCIItoString(Bediener);
    }

    public String getCurrency() {
        return Basic.fromTagedbytesToInt( Cur);
    }

    public String getSeqNoTransaction() {
        return Basic.fromTagedbytesToInt( SeqNr);
    }

    public boolean getVatAddon() {
        if (Excl != null) {
            return true;
        }
        return false;
    }

    public boolean getTraining() {
        if (Train != null) {
            return true;
        }
        return false;
    }

    /**
     * True for a D7 entry or an E8 entry.
     */
    public boolean getDeliverynote() {
        if (byte_deliveryNote != null) {
            return true;
        }
        return deliverynote;
    }
    
    /**
     * Otherwise reports whether an E7 entry was seen.
     */
    public boolean getTurnoverthird() {
        if (byte_turnoverthird != null) {
            return true;
        }
        return turnoverthird;
    }

    /**
     * Any exception from decoding gives an empty string instead of propagating, so finish still
     * reaches searchAndMakeTIM.
     */
    public String getTpId() {
        try {
            return Basic.fromTagedASCIItoString(TIM_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public String getTpIdNo() {
        try {
            return Basic.fromTagedbytesToInt(TIM_Nr);
        } catch (Exception e) {
            return "";
        }
    }

    public String GetSig() {
        return sig;
    }

    /**
     * Same copy as NextEintrag but driven by Pos; the header bytes stay in the result for the
     * Basic fromTaged decoders.
     */
    byte[] NextPos(byte[] line) {
        byte[] res;
        int l;

        l = line[Pos + 1] + 2;
        res = new byte[l];
        int i = 0;
        while (i < l) {
            res[i++] = line[Pos++];
        }
        return res;
    }

    /**
     * Scanning starts at Pos 0, on the container's own tag and length, which the default branch
     * steps over one byte at a time. Moving Pos does not disturb zerlegeInput, whose cursor is
     * EintragPos.
     */
    private TransactionContainer byte_toContainer(byte[] Cont) {
        TransactionContainer c = new TransactionContainer();
	Pos = 0;
	while (Pos < Cont.length) 
        {

            switch (Cont[Pos]) {
                case (byte) 0xD6:
                    {
                        c.turnoverthird = Basic.fromTagedBCDtoString(NextPos(Cont));
                    }
                    break;
                case (byte) 0xD8:
                    {
                        c.turnover = Basic.fromTagedBCDtoString(NextPos(Cont));
                    }
                    break;
                case (byte) 0xD9:
                    {
                        c.turnoverNeg = Basic.fromTagedBCDtoString(NextPos(Cont));
                    }
                    break;
                case (byte) 0xDA:
                    {
                        c.vat = Basic.fromTagedBCDtoString(NextPos(Cont));
                    }
                    break;
                case (byte) 0xDB:
                    {
                        c.vatRate = Basic.fromTagedBCDtoString(NextPos(Cont));
                    }
                    break;
                default:
                    Pos++;
                    break;
            }
        }
        return c;
    }

    /**
     * Each A0 or B0 entry closes the current item and starts a new one; the other tags fill
     * fields, and AA to AD set flags by stepping over tag and length without a value. Any of those
     * before the first A0 or B0 throws NullPointerException because c is still null. The last item
     * is added after the loop.
     */
    public void fillItemList( List<PrintableItem> itemList) {

        Base64.Decoder decoder;
        decoder = Base64.getDecoder();
        decodedItemList = decoder.decode(itemListEncoded.getBytes());
        Pos = 0;
        Item c = null;

        while (Pos < decodedItemList.length) {
            switch (decodedItemList[Pos]) {

                case (byte) 0xA0:
                    {
                        if (c != null) {
                            itemList.add(new PrintableItem(c));
                        }
                        c = new Item();
                        c.qnt = Basic.fromTagedASCIItoString(NextPos(decodedItemList));
                    }
                    break;
                case (byte) 0xA1:
                    {
                        c.unit = Basic.fromTagedASCIItoString(NextPos(decodedItemList));
                    }
                    break;
                case (byte) 0xA2:
                    {
                        c.name = Basic.fromTagedASCIItoString(NextPos(decodedItemList));
                    }
                    break;

                case (byte) 0xAA:
                { c.discountSurcharge = true; Pos+=2; }
                break;
                case (byte) 0xAB:
                { c.voucher = true; Pos+=2; }
                break;
                case (byte) 0xAC:
                { c.thirdParty = true; Pos+=2; }
                break;
                case (byte) 0xAD:
                { c.deliverynote = true; Pos+=2; }
                break;
                case (byte) 0xB0:
                {
                    if (c != null) {
                        itemList.add( new PrintableItem(c));
                    }
                    c = new Item();
                    c.dist = Basic.fromTagedbytesToInt(NextPos(decodedItemList));
                }	
                break;
                case (byte) 0xB1:
                { c.price1 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xB2:
                { c.price2 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xB3:
                { c.price3 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xB4:
                { c.price4 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xB5:
                { c.price5 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xB6:
                { c.price6 = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xBD:
                { c.startDate = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                case (byte) 0xBE:
                { c.startTime = Basic.fromTagedBCDtoString(NextPos(decodedItemList));}
                break;
                default:
                    Pos++;
                    break;
            }
        }
        if (c != null) {
            itemList.add(new PrintableItem(c));
        }
        // Writes the sequence number and the raw item bytes to standard output.
        System.out.println("TR:"+Basic.fromTagedbytesToInt(SeqNr)+" Item buffer to hash");
        String s = Basic.bytesToHex(decodedItemList);
        System.out.println(s);

    }

    /**
     * SHA-256 when the TIM's algorithm equals SHA256withECDSA ignoring case, SHA-1 otherwise,
     * matching Transaction.finish. With no TIM, hashItemList becomes null and digestHashItemList
     * keeps its previous value, null on a fresh object. A missing algorithm is logged and leaves
     * both fields unchanged.
     */
    private void calculatedHashTransactionItems() {
        if (decodedItemList != null && TIM != null) {
            if (TIM.getSigAlgo().equalsIgnoreCase("SHA256withECDSA")) {
                try {
                    
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    digestHashItemList = md.digest(decodedItemList);
                    hashItemList = Basic.bytesToHex(digestHashItemList);
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(TransactionEncoded.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    digestHashItemList = md.digest(decodedItemList);

                    hashItemList = Basic.bytesToHex(digestHashItemList);
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(TransactionEncoded.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            hashItemList = null;
        }
    }

}
