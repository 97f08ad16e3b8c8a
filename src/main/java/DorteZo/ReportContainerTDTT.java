/*
 * Holds a count, a turnover and an overflow flag for one of a report's extra containers and
 * serialises them as nested TLV entries.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class ReportContainerTDTT extends transactionContainerTDTT {
	public String cnt;
	public boolean overflow;

	void setData(String turnover, String cnt, boolean overflow) {
		this.turnover=turnover;
		this.overflow=overflow;
		this.cnt = cnt;
	}

	/**
	 * A missing or empty count yields null, which makes Report.finish omit the container. Unlike
	 * ReportContainer.setData, an empty turnover is not replaced by "0" but simply left out.
	 */
	List<Byte> toByteArray() {
		if (cnt == null) return null;
		if (cnt.isEmpty()) return null;
		HashBuff buff = new HashBuff();

		if (turnover.isEmpty() == false) buff.addTLV(216, Turnover.toByteArray(turnover));
                buff.addTLV(220, Basic.toUnsignedInt(cnt));
                if (overflow == true) {
                        buff.addTLV(221, null);
                }
		return buff.hash;
	}
}
