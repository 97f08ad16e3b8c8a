/*
 * Holds one VAT-rate group of a report and serialises it into a nested TLV list of turnover,
 * negative turnover, rate and flag entries.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class ReportContainer extends ReportContainerTDTT {
	public String vat;
	public String vatRate;
	public boolean vatChange;

	/**
	 * An empty turnover becomes "0". vatRate loses leading zeros down to a minimum of two
	 * characters and is then padded to an even length. For example, "00700" becomes "700" and then
	 * "0700", "0000" becomes "00", and "" stays empty.
	 */
	void setData(String turnover, String turnoverNeg, String vat, String vatRate, boolean overflow, boolean vatChange) {
		if (turnover.isEmpty()) {
			this.turnover="0";
		} else {
			this.turnover=turnover;
		}
		if (turnoverNeg.isEmpty()) {
			this.turnoverNeg="0";
		} else {
			this.turnoverNeg=turnoverNeg;
		}
		this.overflow=overflow;
		this.vat=vat;
		this.vatChange = vatChange;
		int k=0;
		StringBuffer string = new StringBuffer(vatRate);
		for (; k < string.length()-2; k++) {
			if  (string.charAt(k) != '0') break;
		}
		string.delete(0,k);
		if (string.length()%2 != 0) string.insert(0, '0');
		this.vatRate=string.toString();
	}

	@Override 
	List<Byte> toByteArray() {
		if (vatRate == null) return null;
		if (vatRate.isEmpty()) return null;
		HashBuff buff = new HashBuff();
		if ((turnover.isEmpty()==false)) buff.addTLV(216, Turnover.toByteArray(turnover));
		if ((turnoverNeg.isEmpty()==false)) buff.addTLV(217, Turnover.toByteArray(turnoverNeg));
		buff.addTLV(219, Basic.toBCD(vatRate));
		if (overflow==true) buff.addTLV(221, null);
		if (vatChange==true) buff.addTLV(222, null);
		return buff.hash;
	}
}
