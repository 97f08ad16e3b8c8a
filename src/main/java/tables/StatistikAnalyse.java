/*
 * Counts transaction and report rows, with their failures, gaps and repeats, and records the time
 * span they cover for a summary. The first call to add fixes the start date and time, and each
 * later call moves the end. The row's type, vresult and doubleSeqNr decide which counters rise.
 * addMissed adds further missing rows for a gap. The getters return the counts as strings, and the
 * getAll-style getters sum the transaction and report counters.
 */
package tables;

import java.time.LocalDate;

public class StatistikAnalyse {

	Integer transactions = 0;
	Integer reports = 0;
	Integer notOKtransactions = 0;
	Integer notOKreports = 0;
	Integer missedtransactions = 0;
	Integer missedreports = 0;
	Integer multitransactions = 0;
	Integer multireports = 0;
	LocalDate startDate;
	String startTime = null;
	LocalDate endDate;
	String endTime;

	StatistikAnalyse() {

	}

	/**
	 * startTime doubles as the "nothing added yet" flag. Rows of an unknown type still move the
	 * end date and time but change no counter. A row's vresult is either "error" or "fehlt", so
	 * one row never raises both counters.
	 */
	void add(PrintableTransaction tr) {
		if (startTime == null) {
			startDate = tr.getDate();
			startTime = tr.getTime();
		}
		endDate = tr.getDate();
		endTime = tr.getTime();
		switch (tr.type.get()) {
		case "T":
		case "Te":
			transactions++;
			if (tr.getVresult().equalsIgnoreCase("error")) {
				notOKtransactions++;
			}
			if (tr.getDoubleSeqNr() > 1) {
				multitransactions++;
			}
			if (tr.getVresult().equalsIgnoreCase("fehlt")) {
				missedtransactions++;
			}
			break;
		case "R":
		case "Re":
			reports++;
			if (tr.getVresult().equalsIgnoreCase("error")) {
				notOKreports++;
			}
			if (tr.getDoubleSeqNr() > 1) {
				multireports++;
			}
			if (tr.getVresult().equalsIgnoreCase("fehlt")) {
				missedreports++;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Adds n − 1 to the missed counter for the row's kind, so n = 1 adds nothing and n = 3 adds 2.
	 * Unknown types add nothing.
	 */
	void addMissed(PrintableTransaction tr, int n) {
		switch (tr.type.get()) {
		case "T":
		case "Te":
			missedtransactions = missedtransactions + n - 1;
			break;
		case "R":
		case "Re":
			missedreports = missedreports + n - 1;
			break;
		default:
			break;
		}

	}

	public String getAll() {
		return Integer.toString(transactions + reports);
	}

	public String getAllTransactions() {
		return Integer.toString(transactions);
	}

	public String getAllReports() {
		return Integer.toString(reports);
	}

	public String getAllnotOK() {
		return Integer.toString(notOKtransactions + notOKreports);
	}

	public String getAllnotOKTransactions() {
		return Integer.toString(notOKtransactions);
	}

	public String getAllnotOKReports() {
		return Integer.toString(notOKreports);
	}


	public String getAllmissed() {
		return Integer.toString(missedtransactions + missedreports);
	}

	public String getAllmissedTransactions() {
		return Integer.toString(missedtransactions);
	}

	public String getAllmissedReports() {
		return Integer.toString(missedreports);
	}

	public String getAllmulti() {
		return Integer.toString(multitransactions + multireports);
	}

	public String getAllmultiTransactions() {
		return Integer.toString(multitransactions);
	}

	public String getAllmultiReports() {
		return Integer.toString(multireports);
	}
	
	/**
	 * Before any add, the start and end fields are null and print as "null".
	 */
	public String getDuration() {
		return startTime + " " + startDate + "  -  " + endTime + "  " + endDate;
	}
	
	public LocalDate getStartDate() {
		return startDate;
	}
	

	public LocalDate getEndDate() {
		return endDate;
	}

}
