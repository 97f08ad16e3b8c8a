/*
 * Builds the byte stream that a report's signature covers. finish checks that the required string
 * fields are non-empty and appends them as TLV entries, in a fixed tag order, to a HashBuff
 * supplied by the caller. After those come up to six VAT-rate containers and three extra
 * containers. When the TIM list has an entry for tpId and tpIdNo, its public key and signature
 * algorithm are placed on the buffer. verifyData holds the hex of the whole buffer, so it has a
 * value only after finish has run.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.DateTime;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tables.PrintableTIM;
import tables.TimList;

public class Report {
	public TimParams TIM;
	public String tpId;
	public String tpIdNo;
	public String date;
	public String time;
	public String lifeCycle;
	public String seqNoReport;
	public String seqNoTransactionFirst;
	public String seqNoTransactionLast;
	public String sig;
	public ReportContainer[] container;
	public ReportContainerTDTT[] extcontainer;
	public String profile;
	public String verifyData;

	/**
	 * Required fields start empty rather than null so the isEmpty checks in finish can run on
	 * them.
	 */
	public Report() {
		tpId = "";
		tpIdNo = "";
		date = "";
		time = "";
		lifeCycle = "";
		seqNoReport = "";
		seqNoTransactionFirst = "";
		seqNoTransactionLast = "";
		sig = "";
	}


	/**
	 * Returns 0 on success and -1 at the first empty required field. Entries appended before that
	 * point stay in buff, so a caller should discard the buffer on -1. A null container argument
	 * is skipped. A container whose toByteArray gives null is still stored in the array but adds
	 * no entry.
	 */
	Integer finish(HashBuff buff, HashBuff reportPositions, ReportContainer c1, ReportContainer c2, ReportContainer c3, ReportContainer c4,
			ReportContainer c5, ReportContainer c6, ReportContainerTDTT rConThirdparty, ReportContainerTDTT rConDeliverynote,
			ReportContainerTDTT rTraining, TimList TIMs) throws  UnsupportedEncodingException, NoSuchAlgorithmException {
		PrintableTIM TIM;
		// The lookup uses this report's tpId and tpIdNo, but the entries below are written from
		// the TIM that is found. All of them are skipped when no TIM matches.
		TIM = TIMs.searchAndMakeTIM(this.tpId, this.tpIdNo);
		if (date.isEmpty() == true)
			return -1;
		buff.addTLV(205, DateTime.toByteArray(date));
		if (time.isEmpty() == true)
			return -1;
		buff.addTLV(206, DateTime.toByteArray(time));
		if (reportPositions != null)
		buff.addTLV(212, reportPositions.sha1hash());
		if (lifeCycle.isEmpty() == true)
			return -1;
		buff.addTLV(192, Basic.toUnsignedInt(lifeCycle));
		if (TIM != null) {
			if (TIM.getTpId().isEmpty() == true)
				return -1;
			buff.addTLV(196, Basic.toASCII(TIM.getTpId()));
			if (TIM.getTpIdNo().isEmpty() == true)
				return -1;
			buff.addTLV(197, Basic.toUnsignedInt(TIM.getTpIdNo()));
			buff.key = TIM.getPubKey();
			buff.sigAlgo = TIM.getSigAlgo();
		}
		if (seqNoReport.isEmpty() == true)
			return -1;
		buff.addTLV(204, Basic.toUnsignedInt(seqNoReport));
		if (seqNoTransactionFirst.isEmpty() == true)
			return -1;
		buff.addTLV(210, Basic.toUnsignedInt(seqNoTransactionFirst));
		if (seqNoTransactionLast.isEmpty() == true)
			return -1;
		buff.addTLV(211, Basic.toUnsignedInt(seqNoTransactionLast));

		// New arrays are built on each call, so no slot from an earlier finish survives. Slot
		// order follows the tags 225 to 233.
		container = new ReportContainer[6];
		extcontainer = new ReportContainerTDTT[3];

		List<Byte> c;
		
		container[0] = null;
		if (c1 != null) {
			container[0] = c1;
			c = c1.toByteArray();
			if (c != null) buff.addTLV(225, c);
		}
		container[1] = null;
		if (c2 != null) {
			container[1] = c2;
			c = c2.toByteArray();
			if (c != null) buff.addTLV(226, c);
		}
		container[2] = null;
		if (c3 != null) {
			container[2] = c3;
			c = c3.toByteArray();
			if (c != null) buff.addTLV(227, c);
		}
		container[3] = null;
		if (c4 != null) {
			container[3] = c4;
			c = c4.toByteArray();
			if (c != null) buff.addTLV(228, c);
		}
		container[4] = null;
		if (c5 != null) {
			container[4] = c5;
			c = c5.toByteArray();
			if (c != null) buff.addTLV(229, c);
		}
		container[5] = null;
		if (c6 != null) {
			container[5] = c6;
			c = c6.toByteArray();
			if (c != null) buff.addTLV(230, c);
		}
		extcontainer[0] = null;
		if (rConThirdparty != null) {
			extcontainer[0] = rConThirdparty;
			c = rConThirdparty.toByteArray();
			if (c != null) buff.addTLV(231, c);
		}
		extcontainer[1] = null;
		if (rConDeliverynote != null) {
			extcontainer[1] = rConDeliverynote;
			c = rConDeliverynote.toByteArray();
			if (c != null) buff.addTLV(232, c);
		}
		extcontainer[2] = null;
		if (rTraining != null) {
			extcontainer[2] = rTraining;
			c = rTraining.toByteArray();
			if (c != null) buff.addTLV(233, c);
		}

		// Covers every byte in buff.hash, including any the caller added before finish.
		verifyData = Basic.bytesToHex(Basic.toPrimitives(Basic.toBytes(buff.hash)));
		return 0;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Returns the report sequence number; there is no separate transaction number field.
	 */
	public String getSeqNoTransaction() {
		return seqNoReport;
	}
	public String GetSig() {
		return sig;
	}
}
