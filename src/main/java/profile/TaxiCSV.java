/*
 * Writes the transaction list of the taxi profile to a 38-column CSV file via the row buffer
 * inherited from CSVwriter. The header added before setHead fixes the column count that newLine
 * pads each row to, so every column index used later must lie below 38. For each transaction,
 * trKopf fills the shared identity columns and reports whether the entry is a transaction, which
 * gets trip columns 7-9, or not, which gets shift total columns 28-36. Tax class data follow in
 * triplets, verification goes to column 37, and close writes out and closes the file.
 */
package profile;

import DortaTix.TransactionTabs;

import exporter.CSVwriter;

import java.io.File;

import javafx.collections.ObservableList;

import tables.PrintableItem;
import tables.PrintableTransaction;

/**
 * CSV-exporter for Taxi-profile
 * 
 *
 */
public class TaxiCSV extends CSVwriter {
	/**
	 * Clears the row to 38 empty columns and fills columns 0-6. Type T or Te returns true and
	 * places the transaction sequence number in column 2. Other types return false and place the
	 * report sequence number in column 3.
	 */
	boolean trKopf(PrintableTransaction t) {
		newLine();
		String res = t.getType();
		boolean s = true;
		if (res.equals("Te") || res.equals("T")) {
			s = true;
		} else {
			s = false;
		}

		setItemPos(t.getTpId(), 0);
		setItemPos(t.getTpIdNo(), 1);
		if (s) {
			setItemPos(t.getStrSeqNoTransaction(), 2);
		} else {
			setItemPos(t.getStrSeqNoReport(), 3);
		}

		setItemPos(t.getDate().toString(), 4);
		setItemPos(t.getTime(), 5);
		setItemPos(t.getOperatorId(), 6);
		return s;
	}

	public void exportTo(TransactionTabs t, File ziel) {
		fileName = ziel.getAbsolutePath();

		// Kopf bilden
		addItem("TIM_TP_ID"); // 0
		addItem("TIM_TP_ID_NO"); // 1
		addItem("TIM_SEQ_NO_TRANSACTION"); // 2
		addItem("TIM_SEQ_NO_REPORT"); // 3
		addItem("TIM_DATE"); // 4
		addItem("TIM_TIME"); // 5
		addItem("TIM_OPERATOR"); // 6
		addItem("TAXI_TRIP_DIST"); // 7
		addItem("TAXI_TRIP_DATE_START"); // 8
		addItem("TAXI_TRIP_TIME_START"); // 9
		addItem("TAXI_TRIP_CHARGED_1"); // 10
		addItem("TIM_TURNOVER_1"); // 11
		addItem("TIM_TURNOVER_VAT_RATE_1"); // 12
		addItem("TAXI_TRIP_CHARGED_2"); // 13
		addItem("TIM_TURNOVER_2"); // 14
		addItem("TIM_TURNOVER_VAT_RATE_2"); // 15
		addItem("TAXI_TRIP_CHARGED_3"); // 16
		addItem("TIM_TURNOVER_3"); // 17
		addItem("TIM_TURNOVER_VAT_RATE_3"); // 18
		addItem("TAXI_TRIP_CHARGED_4"); // 19
		addItem("TIM_TURNOVER_4"); // 20
		addItem("TIM_TURNOVER_VAT_RATE_4"); // 21
		addItem("TAXI_TRIP_CHARGED_5"); // 22
		addItem("TIM_TURNOVER_5"); // 23
		addItem("TIM_TURNOVER_VAT_RATE_5"); // 24
		addItem("TAXI_TRIP_CHARGED_6"); // 25
		addItem("TIM_TURNOVER_6"); // 26
		addItem("TIM_TURNOVER_VAT_RATE_6"); // 27
		addItem("TAXI_IDENTIFIER"); // 28
		addItem("TAXI_OPERATOR"); // 29
		addItem("TAXI_TOT_DIST"); // 30
		addItem("TAXI_TOT_DIST_HIRED"); // 31
		addItem("TAXI_TOT_HIRINGS_NO"); // 32
		addItem("TAXI_TOT_SUPPLEMENTS"); // 33
		addItem("TAXI_TOT_FARE"); // 34
		addItem("TAXI_SHIFT_DATE_START"); // 35
		addItem("TAXI_SHIFT_TIMR_START"); // 36
		addItem("Verifikation"); // 37

		// Kopf konvertieren
		setHead();

		// Transactionslist to CSV
		ObservableList<PrintableTransaction> transactionList = t.getTransactionList();
		for (int j = 0; j < transactionList.size(); j++) {
			PrintableTransaction tr = transactionList.get(j);
			if (tr.getItemList().size() > 0) {
				// Each pass calls trKopf and so rebuilds the row from empty. Because writeLine
				// only follows the loop, a transaction with items yields a single line carrying
				// the last item's values.
				for (int i = 0; i < tr.getItemList().size(); i++) {
					PrintableItem item = tr.getItemList().get(i);
					// CSV-Kopf bilden & std Werte
					boolean fahrt = trKopf(tr);
					if (fahrt) {
						setItemPos(item.getpriDist(), 7);
						setItemPos(item.getStartDate(), 8);
						setItemPos(item.getStartTime(), 9);
					} else {
						setItemPos(item.getTAXI_IDENTIFIER(), 28);
						setItemPos(item.getTAXI_OPERATOR(), 29);
						setItemPos(item.getpriTAXI_TOT_DIST(), 30);
						setItemPos(item.getpriTAXI_TOT_DIST_HIRED(), 31);
						setItemPos(item.getTAXI_TOT_HIRINGS_NO(), 32);
						setItemPos(item.getTAXI_TOT_SUPPLEMENTS_O(), 33);
						setItemPos(item.getTAXI_TOT_FARE_O(), 34);
						setItemPos(item.getStartDate(), 35);
						setItemPos(item.getStartTime(), 36);
					}
					// Tax class k (0-5) fills the charged price, container turnover and VAT rate
					// at columns 10 + 3k, 11 + 3k and 12 + 3k; k = 5 gives columns 25, 26 and 27.
					setItemPos(item.getPrice1(), 10);
					setItemPos(tr.containerTurnover(0), 11);
					setItemPos(tr.containerpriVatRate(0), 12);

					setItemPos(item.getPrice2(), 13);
					setItemPos(tr.containerTurnover(1), 14);
					setItemPos(tr.containerpriVatRate(1), 15);

					setItemPos(item.getPrice3(), 16);
					setItemPos(tr.containerTurnover(2), 17);
					setItemPos(tr.containerpriVatRate(2), 18);

					setItemPos(item.getPrice4(), 19);
					setItemPos(tr.containerTurnover(3), 20);
					setItemPos(tr.containerpriVatRate(3), 21);

					setItemPos(item.getPrice5(), 22);
					setItemPos(tr.containerTurnover(4), 23);
					setItemPos(tr.containerpriVatRate(4), 24);

					setItemPos(item.getPrice6(), 25);
					setItemPos(tr.containerTurnover(5), 26);
					setItemPos(tr.containerpriVatRate(5), 27);

					setItemPos(tr.getVresult(), 37);
				}
				writeLine();
			} else {
				// ohne Positionen
				// CSV-Kopf bilden & std Werte
				trKopf(tr);
				setItemPos(tr.getVresult(), 37);
				writeLine();
			}
		}
		close();

	}
}
