/*
 * Writes the transaction list of a non-taxi profile to a 28-column CSV file through the row buffer
 * inherited from CSVwriter. exportTo first fixes the column count by adding the header names and
 * calling setHead, because newLine pads every later row to that count and setItemPos can only
 * address columns that already exist. Each transaction then yields rows that trKopf starts with
 * the shared identity columns, and close writes out and closes the file at the end.
 */
package exporter;

import DortaTix.TransactionTabs;

import java.io.File;

import javafx.collections.ObservableList;

import tables.PrintableItem;
import tables.PrintableTransaction;

/**
 * CSV-Exporter for non Taxi-Profile
 * 
 *
 */
public class CSVstandard extends CSVwriter {
	/**
	 * Resets the row to empty columns and fills columns 0-6. Types T and Te count as transactions
	 * and put their sequence number in column 2, while any other type puts the report sequence
	 * number in column 3. Returns that transaction flag.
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

		// CSV-Kopf bilden
		addItem("TPID"); // 0
		addItem("TPID-Nr."); // 1
		addItem("SeqNr T"); // 2
		addItem("SeqNr R"); // 3
		addItem("Datum"); // 4
		addItem("Zeit"); // 5
		addItem("Bediener"); // 6
		addItem("Anzahl"); // 7
		addItem("Einheit"); // 8
		addItem("Bezeichnung"); // 9
		addItem("Umsatz_1"); // 10
		addItem("UStKl_1"); // 11
		addItem("Umsatz_2"); // 12
		addItem("UStKl_2"); // 13
		addItem("Umsatz_3"); // 14
		addItem("UStKl_3"); // 15
		addItem("Umsatz_4"); // 16
		addItem("UStKl_4"); // 17
		addItem("Umsatz_5"); // 18
		addItem("UStKl_5"); // 19
		addItem("Umsatz_6"); // 20
		addItem("UStKl_6"); // 21
		addItem("Discount/Surcharge"); // 22
		addItem("Voucher"); // 23
		addItem("Training"); // 24
		addItem("Umsatzsumme"); // 25
		addItem("TIM-Umsatz"); // 26
		addItem("Verifikation"); // 27
		// convert CSV-Kopf
		setHead();
		writeLine();

		// Transactionslist to CSV
		ObservableList<PrintableTransaction> transactionList = t.getTransactionList();
		for (int j = 0; j < transactionList.size(); j++) {
			PrintableTransaction tr = transactionList.get(j);
			if (tr.getItemList().size() > 0) {
				// One row per item: trKopf must run first in each pass because it clears the
				// previous row.
				for (int i = 0; i < tr.getItemList().size(); i++) {
					PrintableItem item = tr.getItemList().get(i);
					// CSV-Kopf bilden & std Werte
					trKopf(tr);
					// Werte auf Position
					setItemPos(item.getQnt(), 7);
					setItemPos(item.getUnit(), 8);
					setItemPos(item.getName(), 9);
					setItemPos(item.getPrice1(), 10);
					setItemPos(item.getPrice2(), 12);
					setItemPos(item.getPrice3(), 14);
					setItemPos(item.getPrice4(), 16);
					setItemPos(item.getPrice5(), 18);
					setItemPos(item.getPrice6(), 20);
					setItemPos(item.getDiscountSurcharge(), 22);
					setItemPos(item.getVoucher(), 23);
					// Verifikation
					setItemPos(tr.getVresult(), 27);
					writeLine();
				}

				// CSV-Kopf bilden & std Werte
				trKopf(tr);
				// UST-Satz & Umsatz
				setItemPos(tr.getOperatorId(), 6);
				// Container i's VAT goes to the UStKl column 11 + 2i, e.g. container 0 to column
				// 11 and container 5 to column 21.
				for (int i = 0; i < tr.container.length; i++) {
					if (tr.container[i] != null) {
						setItemPos(tr.container[i].getVat(), 11 + i * 2);
					}
				}
				setItemPos(tr.getTraining(), 24);
				writeLine();
			} else {
				// ohne Positionen
				// CSV-Kopf bilden & std Werte
				trKopf(tr);
				setItemPos(tr.getTraining(), 24);
				// Verifikation
				setItemPos(tr.getVresult(), 27);
				writeLine();
			}
		}
		close();
	}
}
