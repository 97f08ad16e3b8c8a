/*
 * Rebuilds a report's signed data from its Base64-encoded request and response. finish decodes
 * both and joins them, and zerlegeInput walks the result as TLV entries with a one-byte tag and a
 * one-byte length. zerlegeInput keeps the entries it knows and concatenates them again in the same
 * tag order that Report.finish writes. Nested containers are decoded into ReportContainer objects
 * and re-emitted without their 0xda entries. The getters convert the stored raw entries, so they
 * give values only after zerlegeInput has run; fillItemList separately decodes itemListEncoded
 * into printable items.
 */
package DorteZo;

import DormeRel.Basic;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.List;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.TimList;

public class ReportEncoded {
	public String profile;
	public String verifyData;
	public String sig;
	String reportRequest;
	String reportResponse;
	String itemListEncoded;
	int EintragPos;

	public ReportEncoded() {
		reportRequest="";
		reportResponse="";
	}

	
	
	/**
	 * The request bytes come first and the response bytes after, so a response entry overwrites a
	 * request entry with the same tag. The TIM lookup must follow zerlegeInput, because getTpId
	 * and getTpIdNo read the entries it stores. Returns the hex of the signature value from the
	 * 0x9e entry; that entry itself is not part of the rebuilt data.
	 */
	String finish(HashBuff buff, TimList TIMs) throws Exception {
		Base64.Decoder decoder = Base64.getDecoder();
		List<Byte> decoded = Basic.toByteList(decoder.decode(reportRequest.getBytes()));
		decoded.addAll(Basic.toByteList(decoder.decode(reportResponse.getBytes())));
		// Appends to whatever the caller already placed in buff.hash, and verifyData below covers
		// all of it.
		buff.hash.addAll(Basic.toByteList(zerlegeInput(Basic.toPrimitives(Basic.toBytes(decoded)))));
		PrintableTIM TIM;
		TIM = TIMs.searchAndMakeTIM(this.getTpId(), this.getTpIdNo());
		if (TIM != null) {
			buff.key = TIM.getPubKey();
			buff.sigAlgo = TIM.getSigAlgo();
		}
		verifyData = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(buff.hash)));
		sig = Basic.bytesToHex(Sig);
		return sig;
	}

	/**
	 * Raw TLV entries, header included, as stored by zerlegeInput; each stays null until a
	 * matching tag is parsed.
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
	byte[] Cont7 = null;
	byte[] Cont8 = null;
	byte[] Cont9 = null;
	byte[] Umsatz = null;
	byte[] Umsatzsteuersatz = null;
	byte[] Hash = null;
	byte[] Excl = null;
	byte[] Train = null;
	byte[] LifeCycle;
	byte[] First;
	byte[] Last;
	/**
	 * Sized like the arrays in Report, with six VAT-rate slots and three extra slots; every slot
	 * is cleared at the start of each zerlegeInput.
	 */
	public ReportContainer[] container = new ReportContainer[6];
	public ReportContainerTDTT[] extcontainer = new ReportContainerTDTT[3];
	/**
	 * Read cursor shared by NextPos, byte_toContainer and fillItemList.
	 */
	int Pos;

	/**
	 * The total entry size is the length byte plus the two header bytes; a length byte of 4 at pos
	 * gives 6. The length byte is signed, so values of 0x80 and above come out negative and are
	 * rejected. An entry running past the end of the array is rejected too.
	 */
	private static int tlvLength(byte[] line, int pos) {
		if (pos + 1 >= line.length)
			throw new IllegalArgumentException("truncated TLV entry");
		int l = 2 + line[pos + 1];
		if (l < 2 || l > line.length - pos)
			throw new IllegalArgumentException("invalid TLV length");
		return l;
	}

	/**
	 * Copies the entry at EintragPos and leaves EintragPos on the byte after it.
	 */
	byte[] NextEintrag(byte[] line) {
		int l = tlvLength(line, EintragPos);
		byte[] res = new byte[l];
		for (int i = 0; i < l;)
			res[i++] = line[EintragPos++];
		return res;
	}

	byte[] zerlegeInput(byte[] HexInput) throws UnsupportedEncodingException, Exception {
		EintragPos = 0;
		int max = container.length;
		for (int i=0;i<max;i++)
			container[i]=null;
		max = extcontainer.length;
		for (int i= 0;i<max;i++)
			extcontainer[i]=null;

		// A byte that is not a known tag moves the cursor by one byte only, not by a whole entry.
		while (EintragPos < HexInput.length) {
			switch (HexInput[EintragPos]) {
			case (byte) 0x9e:
				Sig = NextEintrag(HexInput);
				if (Sig != null) {
					// Keeps only the signature's value bytes, dropping the tag and length.
					byte[] H = new byte[Sig.length-2];
					System.arraycopy(Sig, 2, H, 0, Sig.length-2);
					Sig = H;
				}
				break;
			case (byte) 0xc0:
				LifeCycle = NextEintrag(HexInput);
				break;
			case (byte) 0xc4:
				TIM_ID = NextEintrag(HexInput);
				break;
			case (byte) 0xc5:
				TIM_Nr = NextEintrag(HexInput);
				break;
			case (byte) 0xcc:
				SeqNr = NextEintrag(HexInput);
				break;
			case (byte) 0xcd:
				Datum = NextEintrag(HexInput);
				break;
			case (byte) 0xce:
				Time = NextEintrag(HexInput);
				break;
			case (byte) 0xd2:
				First = NextEintrag(HexInput);
				break;
			case (byte) 0xd3:
				Last = NextEintrag(HexInput);
				break;
			case (byte) 0xd4:
				Hash = NextEintrag(HexInput);
				break;
			case (byte) 0xe1: // Container 1 aus Hex in byte[] in Container
				Cont1 = NextEintrag(HexInput);
				container[0] = byte_toContainer(Cont1);
				break;
			case (byte) 0xe2: // Container 2 aus Hex in byte[] in Container
				Cont2 = NextEintrag(HexInput);
				container[1] = byte_toContainer(Cont2);
				break;
			case (byte) 0xe3: // Container 3 aus Hex in byte[] in Container
				Cont3 = NextEintrag(HexInput);
				container[2] = byte_toContainer(Cont3);			
				break;
			case (byte) 0xe4: // Container 4 aus Hex in byte[] in Container		
				Cont4 = NextEintrag(HexInput);
				container[3] = byte_toContainer(Cont4);			
				break;
			case (byte) 0xe5: // Container 5 aus Hex in byte[] in Container		
				Cont5 = NextEintrag(HexInput);
				container[4] = byte_toContainer(Cont5);			
				break;
			case (byte) 0xe6: // Container 6 aus Hex in byte[] in Container		
				Cont6 = NextEintrag(HexInput);
				container[5] = byte_toContainer(Cont6);			
				break;
			case (byte) 0xe7: // ConThirdParty aus Hex in byte[] in Container		
				Cont7 = NextEintrag(HexInput);
				extcontainer[0] = byte_toContainer(Cont7);			
				break;
			case (byte) 0xe8: // ConDelNote aus Hex in byte[] in Container		
				Cont8 = NextEintrag(HexInput);
				extcontainer[1] = byte_toContainer(Cont8);			
				break;
			case (byte) 0xe9: // ConTraining aus Hex in byte[] in Container		
				Cont9 = NextEintrag(HexInput);
				extcontainer[2] = byte_toContainer(Cont9);			
				break;
			default:
				EintragPos++;
				break;
			}
		}
		// The concatenation order fixes the rebuilt byte stream. Null entries are skipped, and the
		// 0x9e signature is left out.
		byte[] result = null;
		result = putInToHash(result, Datum);
		result = putInToHash(result, Time);
		result = putInToHash(result, Hash);
		result = putInToHash(result, LifeCycle);
		result = putInToHash(result, TIM_ID);
		result = putInToHash(result, TIM_Nr);
		result = putInToHash(result, SeqNr);
		result = putInToHash(result, First);
		result = putInToHash(result, Last);
		result = putInToHash(result, hashContainer(Cont1));
		result = putInToHash(result, hashContainer(Cont2));
		result = putInToHash(result, hashContainer(Cont3));
		result = putInToHash(result, hashContainer(Cont4));
		result = putInToHash(result, hashContainer(Cont5));
		result = putInToHash(result, hashContainer(Cont6));
		result = putInToHash(result, hashContainer(Cont7));
		result = putInToHash(result, hashContainer(Cont8));
		result = putInToHash(result, hashContainer(Cont9));

		return result;
	}
 
	/**
	 * Copies the container's header and each inner entry except those tagged 0xda, then rewrites
	 * the length byte. Example: a 12-byte container holding a 5-byte 0xd8 entry and a 5-byte 0xda
	 * entry yields 7 bytes, the header plus the 0xd8 entry, with length byte 5.
	 * ReportContainer.toByteArray writes no 0xda entry either.
	 */
	byte[] hashContainer(byte[] Container) throws UnsupportedEncodingException, Exception {
		if (Container == null) return null;
		int contPos = 2;
		int resPos = 2;
		byte[] result = new byte[tlvLength(Container, 0)];
		System.arraycopy(Container, 0, result, 0, 2);
		while(contPos < result.length) {
			int l = tlvLength(result.length == Container.length ? Container : result, contPos);
			if (Container[contPos]!=(byte) 0xda) {
				System.arraycopy(Container, contPos, result, resPos, l);
				resPos+=l;
			}
			contPos += l;
		}
		byte[] H = new byte[resPos];
		System.arraycopy(result, 0, H, 0, resPos);
		H[1]=(byte) (resPos-2);
		return H;
	}

	/**
	 * A null Param leaves the accumulator as it is, so absent entries add nothing.
	 */
	byte[] putInToHash(byte[] ToHash, byte[] Param) {
		if (Param != null) {
			if (ToHash == null)
				return Param.clone();
			else {
				byte[] H = new byte[ToHash.length + Param.length];
				System.arraycopy(ToHash, 0, H, 0, ToHash.length);
				System.arraycopy(Param, 0, H, ToHash.length, Param.length);
				return H;
			}
		} else
			return ToHash;
	}

	public String getDate() {
		return Basic.fromTagedBCDtoString(Datum);
	}

	public String getTime() {
		return Basic.fromTagedBCDtoString(Time);
	}

	/**
	 * Returns the report sequence number, the same value as getSeqNoReport.
	 */
	public String getSeqNoTransaction() {
		return Basic.fromTagedbytesToInt(SeqNr);
	}

	byte[] NextPos(byte[] line) {
		int l = tlvLength(line, Pos);
		byte[] res = new byte[l];
		for (int i = 0; i < l;)
			res[i++] = line[Pos++];
		return res;
	}

	/**
	 * Every slot, including the three extra ones, receives a ReportContainer, which fits because
	 * ReportContainer extends ReportContainerTDTT. Entries 0xdd and 0xde count only by being
	 * present; their bytes are skipped. Resets the shared Pos cursor.
	 */
	private ReportContainer byte_toContainer(byte[] Cont) {
		ReportContainer c = new ReportContainer();
		Pos = 0;
		while (Pos < Cont.length) {
			switch (Cont[Pos]) {
			case (byte) 0xd8:
				c.turnover = Basic.fromTagedBCDtoString(NextPos(Cont));
				break;
			case (byte) 0xd9:
				c.turnoverNeg = Basic.fromTagedBCDtoString(NextPos(Cont));
				break;
			case (byte) 0xda:
				c.vat = Basic.fromTagedBCDtoString(NextPos(Cont));
				break;
			case (byte) 0xdb:
				c.vatRate = Basic.fromTagedBCDtoString(NextPos(Cont));
				break;
			case (byte) 0xdc:
				c.cnt = Basic.fromTagedbytesToInt(NextPos(Cont));
				break;
			case (byte) 0xdd:
				c.overflow = true;
				NextPos(Cont);
				break;
			case (byte) 0xde:
				c.vatChange = true;
				NextPos(Cont);
				break;
			default:
				Pos++;
				break;
			}
		}
		return c;
	}

	/**
	 * Tag 0xa0 starts a new item and hands the previous one to the list; the other tags fill the
	 * current item. The last item is added after the loop. Returns without changing the list when
	 * itemListEncoded is null.
	 */
	public void fillItemList(List<PrintableItem> ItemList) {
		if (itemListEncoded == null) {
			return;
		}
		Base64.Decoder decoder = Base64.getDecoder();
		byte[] decoded = decoder.decode(itemListEncoded.getBytes());
		Pos = 0;
		Item c = null;
		while (Pos < decoded.length) {
			switch (decoded[Pos]) {
			case (byte) 0xa0:
				if (c != null)
					ItemList.add(new PrintableItem(c));
				c = new Item();
				c.name = Basic.fromTagedASCIItoString(NextPos(decoded));
				break;
			case (byte) 0xa1:
				c.unit = Basic.fromTagedASCIItoString(NextPos(decoded));
				break;
			case (byte) 0xa5:
				c.dist = Basic.fromTagedbytesToInt(NextPos(decoded));
				break;
			case (byte) 0xa6:
				c.hired = Basic.fromTagedbytesToInt(NextPos(decoded));
				break;
			case (byte) 0xa7:
				c.touren = Basic.fromTagedbytesToInt(NextPos(decoded));
				break;
			case (byte) 0xa8:
				c.price1 = Basic.fromTagedBCDtoString(NextPos(decoded));
				break;
			case (byte) 0xa9:
				c.price2 = Basic.fromTagedBCDtoString(NextPos(decoded));
				break;
			case (byte) 0xad:
				c.startDate = Basic.fromTagedBCDtoString(NextPos(decoded));
				break;
			case (byte) 0xae:
				c.startTime = Basic.fromTagedBCDtoString(NextPos(decoded));
				break;
			default:
				Pos++;
				break;
			}
		}
		ItemList.add(new PrintableItem(c));
	}

	public String getLifeCycle() {
		return Basic.fromTagedBCDtoString(LifeCycle);
	}

	public String getSeqNoReport() {
		return Basic.fromTagedbytesToInt(SeqNr);
	}

	public String getSeqNoTransactionFirst() {
		return Basic.fromTagedbytesToInt(First);
	}

	public String getSeqNoTransactionLast() {
		return Basic.fromTagedbytesToInt(Last);
	}

	public String getTpId() {
		return Basic.fromTagedASCIItoString(TIM_ID);
	}

	public String getTpIdNo() {
		return Basic.fromTagedbytesToInt(TIM_Nr);
	}
	
	public String GetSig() {
		return sig;
	}

}
