/*
 * Holds PrintableTIM entries keyed by a tpId and tpIdNo pair, adding a new entry whenever a lookup
 * finds no match. finishTIM builds a missing entry from full TimParams and reports whether the
 * entry's certificate state is not valid. searchAndMakeTIM and addTransaction create missing
 * entries from the two ids alone. Lookups are linear scans in insertion order.
 */
package tables;

import DorteZo.TimParams;

import WelleVik.Certificats;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/*
 * Liste der TIMs
 */
public class TimList {
	private final List<PrintableTIM> timList = new ArrayList<PrintableTIM>();

	/**
	 * Returns what the stored entry's own getPrintableTIM gives. An index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public PrintableTIM getPrintableTIM(int i) {
		PrintableTIM item = timList.get(i);
		return item.getPrintableTIM();
	}

	public int getSize() {
		return timList.size();
	}

	/**
	 * Returns -1 when the found or newly added entry's validState is notvalid, and 0 otherwise.
	 */
	public synchronized Integer finishTIM(TimParams TIM) throws CertificateException, NoSuchProviderException {
		PrintableTIM searchTIM = searchTIM(TIM.tpId, TIM.tpIdNo);
		if (searchTIM == null) {
			searchTIM = new PrintableTIM(TIM);
			timList.add(searchTIM);
		}
		// TIM ist gefunden oder frisch angelegt
		if (searchTIM.validState() == Certificats.CertState.notvalid)
			return -1;

		return 0;

	}

	private boolean searchTIM(TimParams TIM) {
		return (searchTIM(TIM.tpId, TIM.tpIdNo) != null);
	}

	/**
	 * Returns the first entry matching both ids, or null. The single & evaluates both equals
	 * calls, so every scanned entry needs non-null id values.
	 */
	public PrintableTIM searchTIM(String tpId, String tpIdNo) {
		int max = timList.size();
		PrintableTIM TIM = null;
		for (int i = 0; i < max; i++) {
			TIM = timList.get(i);
			if (TIM.tpId.get().equals(tpId) & TIM.tpIdNo.get().equals(tpIdNo))
				break;
			TIM = null;
		}
		return TIM;

	}

	public PrintableTIM searchAndMakeTIM(String tpId, String tpIdNo) {
		PrintableTIM tim = searchTIM(tpId, tpIdNo);
		if (tim == null) {
			tim = new PrintableTIM(tpId, tpIdNo);
			timList.add(tim);
		}
		return tim;

	}

	/**
	 * Only ensures that an entry exists for the row's ids; nothing else from tr is stored.
	 */
	public synchronized void addTransaction(PrintableTransaction tr)
			throws CertificateException, NoSuchProviderException {

		PrintableTIM tim = searchTIM(tr.getTpId(), tr.getTpIdNo());
		if (tim == null) {
			// TIM nicht gefunden, neu anlegen
			tim = new PrintableTIM(tr.getTpId(), tr.getTpIdNo());
			timList.add(tim);
		}
	}

	public void clear() {
		timList.clear();
	}

}
