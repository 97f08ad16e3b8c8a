/*
 * Renders one transaction or report as tab-aligned text into a JavaFX TextArea.
 * printSelectedTransaction stores the target area in a field that the private print methods append
 * to, so it must run before them. printKopf writes the headline and returns the type, which
 * selects the item listing for types T and Te or the report layout for R and Re. Every line ends
 * with the system line separator. A null item writes nothing, and any other type writes only the
 * headline.
 */
package tables;

import javafx.scene.control.TextArea;

/**
 * Basic function for printing formatted output
 */
public class PrintTransaction {
	/**
	 * Target area for the private print methods, replaced on each printSelectedTransaction call.
	 */
	private TextArea textField;

	/**
	 * printSelectedTransaction
	 * 
	 * @param Item
	 *            PrintableTransaction
	 * @param textField
	 *            TextArea
	 */
	public void printSelectedTransaction(PrintableTransaction Item, TextArea textField) {
		this.textField = textField;
		// Returns before any output, though the area has already been stored.
		if (Item == null)
			return;

		String type = printKopf(Item);

		// T and Te get the item listing, R and Re the report; the two branches exclude each other.
		if (type.equals("T") | type.equals("Te")) {
			printBuchungspositionen(Item);
		}

		if (type.equals("R") | type.equals("Re")) {
			printReport(Item);
		}
	}

	/**
	 * print general headline Transaction or Report
	 * 
	 * @param Item
	 *            PrintableTransaction
	 * @return String
	 */
	private String printKopf(PrintableTransaction Item) {
		// Builds "INSIKA", the kind label and a fixed profile note, separated by tabs. For a type
		// other than T, Te, R or Re the label stays empty. The headline is followed by a blank
		// line.
		String s = "INSIKA";
		String t = "";
		switch (Item.getType()) {
		case "T":
			t = "Transaktion";
			break;
		case "Te":
			t = "Transaktion";
			break;
		case "R":
			t = "Report";
			break;
		case "Re":
			t = "Report";
			break;
		default:
			break;
		}

		String p = "Profil: nicht implementiert";

		s = s + "\t" + t + "\t" + p;
		textField
				.appendText(s + System.getProperty("line.separator") + System.getProperty("line.separator"));

		return Item.getType();
	}

	/**
	 * print Positions of Transaction
	 * 
	 * @param items
	 *            PrintableTransaction
	 */
	private void printBuchungspositionen(PrintableTransaction items) {
		String s = "Buchungspositionen";
		// append headline
		textField
				.appendText(s + System.getProperty("line.separator") + System.getProperty("line.separator"));

		// print Transactionlist Headline
		s = "Anzahl\tEinheit\tBezeichnung\tUStKl. 1\tUStKl. 2\tUStKl. 3\tUStKl. 4\tUStKl. 5\tUStKl. 6";
		textField.appendText(s + System.getProperty("line.separator"));
		s = "------------------------------------------------------------------------------------------------------";
		textField.appendText(s + System.getProperty("line.separator"));

		int max = items.ItemList.size();
		for (int i = 0; i < max; i++) {
			PrintableItem item = items.ItemList.get(i);

			String unit = item.unit;
			// An empty unit is replaced by two tabs so the name and prices stay under their
			// headings.
			if ("".equals(unit))
				unit = "\t\t";

			// print Transations positions
			s = item.qnt + "\t" + unit + "\t" + item.name + "\t" + item.price1 + "\t" + item.price2
					+ "\t" + item.price3 + "\t" + item.price4 + "\t" + item.price5 + "\t" + item.price6;
			textField.appendText(s + System.getProperty("line.separator"));
		}

		s = "=============================================================";
		textField.appendText(s + System.getProperty("line.separator"));
		s = "\tUmsatzsteuersatz";
		// Each non-null container adds two tabs and its rate. Null slots add nothing, so values
		// after a gap move one column left, whereas printReport pads its gaps.
		max = items.container.length;
		for (int i = 0; i < max; i++) {
			if (items.container[i] != null) {
				s = s + "\t\t" + items.container[i].getVatRate();
			}
		}
		// print vats for Transactions
		textField.appendText(s + System.getProperty("line.separator"));

		// The turnover row uses the same non-null-only layout as the rate row above.
		s = "\tUmsatz\t\t";
		max = items.container.length;
		for (int i = 0; i < max; i++) {
			if (items.container[i] != null) {
				s = s + "\t\t" + items.container[i].getTurnover();
			}
		}
		// print Turnovers
		textField.appendText(s + System.getProperty("line.separator"));
	}

	/**
	 * Print Report general
	 * 
	 * @param item
	 *            PrintableTransaction
	 */
	private void printReport(PrintableTransaction item) {
		String s = "Report";
		// print Report Headline
		textField
				.appendText(s + System.getProperty("line.separator") + System.getProperty("line.separator"));

		s = "Container\t\t\t\tUStKl. 1\tUStKl. 2\tUStKl. 3\tUStKl. 4\tUStKl. 5\tUStKl. 6";
		// print Container Headline
		textField.appendText(s + System.getProperty("line.separator"));
		s = "------------------------------------------------------------------------------------------------------";
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tUmsatzsteuersatz\t\t";
		// Print Vat
		int max = 6;
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				s = s + item.container[i].getVatRate() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tÄnderung USt-Satz\t\t";
		// Print vatChanges
		max = 6;
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				s = s + item.container[i].getVatChange() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tUmsatz\t\t";
		// Print turnver
		max = 6;
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				s = s + item.container[i].getTurnover() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tUmsatz negativ\t\t";
		// Print negative turnvers
		max = 6;
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				s = s + item.container[i].getTurnoverNeg() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));
		textField.appendText(System.getProperty("line.separator"));

		s = "Container\t\t\t\tAgenturgeschäft\tLieferschein\tTraining";
		// Print headline 3 turnovers
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tUmsatz\t\t";
		// Print turnovers
		max = 3;
		for (int i = 0; i < max; i++) {
			if (item.extcontainer[i] != null) {
				s = s + item.extcontainer[i].getTurnover() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tÜberlauf\t\t";
		// Print overflow
		max = 3;
		for (int i = 0; i < max; i++) {
			if (item.extcontainer[i] != null) {
				s = s + item.extcontainer[i].getOverflow() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));

		s = "\tBuchungszähler\t\t";
		// Print turnover counter
		max = 3;
		for (int i = 0; i < max; i++) {
			if (item.extcontainer[i] != null) {
				s = s + item.extcontainer[i].getCnt() + "\t\t";
			} else {
				s = s + "\t\t\t\t";
			}
		}
		textField.appendText(s + System.getProperty("line.separator"));
		s = "------------------------------------------------------------------------------------------------------";
		textField.appendText(s + System.getProperty("line.separator"));
		s = "Seq.Nr.\t\taktuell\terste Buchung\tletzte Buchung";
		// Print Transaction-No. for group
		textField.appendText(s + System.getProperty("line.separator"));
		// read property values for printing
		s = "\t\t\t\t" + item.seqNoReport.get() + "\t" + item.seqNoTransactionFirst.get() + "\t"
				+ item.seqNoTransactionLast.get();
		textField.appendText(s + System.getProperty("line.separator"));
	}
}
