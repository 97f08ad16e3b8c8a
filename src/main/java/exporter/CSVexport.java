package exporter;

import DortaTix.TransactionTabs;

import java.io.File;

import profile.TaxiCSV;

/**
 * Export to CSV
 *
 */
public class CSVexport {

	/**
	 * export current List to a CSV file
	 * 
	 * @param ziel
	 *            the file
	 */
	public static void exportTo(TransactionTabs t, File ziel) {
		// Taxi data has its own column layout; every other profile uses the standard exporter.
		if (t.isTaxiData()) {
			TaxiCSV exporter = new TaxiCSV();
			exporter.exportTo(t, ziel);
			return;
		}
		CSVstandard exporter = new CSVstandard();
		exporter.exportTo(t, ziel);
	}
}
