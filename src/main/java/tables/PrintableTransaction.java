/*
 * Wraps one transaction or report record as JavaFX properties for a table row. Each source
 * constructor copies fields from its own record type, turns boolean flags into "X" or empty text,
 * parses the date strings, converts every non-null container into a PrintableContainer, and tags
 * the row "T", "Te", "R" or "Re". A further constructor builds a placeholder row for a missing
 * sequence number from a neighbouring row. After construction, setVresult attaches the
 * verification outcome and the item list. The getters pass raw values through CheckResults helpers
 * for display.
 */
package tables;

import DormeRel.CheckResults;
import DormeRel.DateTime;

import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class PrintableTransaction {

	/**
	 * Row kind written by each source constructor; StatistikAnalyse switches on it to choose
	 * transaction or report counters.
	 */
	public SimpleStringProperty type;
	/**
	 * Untyped property holding a LocalDateTime, or null when the date and time strings do not
	 * parse; getDateTime casts it back.
	 */
	SimpleObjectProperty dateTime;
	/**
	 * Null when the source date is not an eight-digit yyyyMMdd string.
	 */
	SimpleObjectProperty<LocalDate> date;
	SimpleStringProperty time;
	SimpleStringProperty operatorId;
	SimpleStringProperty currency;
	SimpleStringProperty hashTransactionItems;
	SimpleStringProperty hashItemList;
	SimpleStringProperty verifyData;
	SimpleStringProperty seqNoTransaction;
	/**
	 * This and the following three flag properties hold "X" when the source flag is true and empty
	 * text otherwise.
	 */
	SimpleStringProperty vatAddon;
	SimpleStringProperty training;
	SimpleStringProperty turnoverthird;
	SimpleStringProperty deliverynote;
	SimpleStringProperty sig;

	/**
	 * Empty until setVresult stores "ok" or "error"; the placeholder constructor stores "fehlt",
	 * which StatistikAnalyse counts as missed.
	 */
	SimpleStringProperty vresult;
	SimpleStringProperty tpId;
	SimpleStringProperty tpIdNo;
	SimpleStringProperty profile;
	/**
	 * Null until setVresult or the placeholder constructor assigns a list.
	 */
	List<PrintableItem> ItemList; // Liste von Items zum
									// seperaten
									// Anzeigen

	public PrintableContainer container[]; // ist die Quelle
	/**
	 * Only report constructors and the placeholder fill this; transaction rows leave it null.
	 */
	public PrintableContainer extcontainer[]; // ist die Quelle für Container
												// zu Encoded Transactionen

	public String datsource;
	public SimpleStringProperty lifeCycle;
	public SimpleStringProperty seqNoReport;
	public SimpleStringProperty seqNoTransactionFirst;
	public SimpleStringProperty seqNoTransactionLast;
	public SimpleStringProperty descriptor;
	/**
	 * Running total built up by setDoubleSeqNr; StatistikAnalyse treats a value above 1 as a
	 * repeated sequence number.
	 */
	Integer doubleSeqNr = 0;

	/**
	 * Gives every string property an empty value so that properties a constructor does not set
	 * read as "" rather than null. It does not touch date, dateTime, the container arrays,
	 * ItemList or datsource. Constructors must call it first, because they then replace individual
	 * properties.
	 */
	void firstInit() {
		type = new SimpleStringProperty("");
		time = new SimpleStringProperty("");
		operatorId = new SimpleStringProperty("");
		currency = new SimpleStringProperty("");
		hashTransactionItems = new SimpleStringProperty("");
		seqNoTransaction = new SimpleStringProperty("");
		vatAddon = new SimpleStringProperty("");
		training = new SimpleStringProperty("");
		turnoverthird = new SimpleStringProperty("");
		deliverynote = new SimpleStringProperty("");
		sig = new SimpleStringProperty("");
		vresult = new SimpleStringProperty("");
		tpId = new SimpleStringProperty("");
		tpIdNo = new SimpleStringProperty("");
		profile = new SimpleStringProperty("");
		lifeCycle = new SimpleStringProperty("");
		seqNoReport = new SimpleStringProperty("");
		seqNoTransactionFirst = new SimpleStringProperty("");
		seqNoTransactionLast = new SimpleStringProperty("");
		hashItemList = new SimpleStringProperty("");
		verifyData = new SimpleStringProperty("");

		descriptor = new SimpleStringProperty("");

	}

	/**
	 * Maps a plain transaction and tags it "T". item.container must be non-null, since its length
	 * is read without a check.
	 */
	public PrintableTransaction(DorteZo.Transaction item) {
		firstInit();
		// dateTime parses the date and time strings joined together as yyyyMMddHHmm, so it needs
		// an eight-digit date followed by a four-digit time.
		date = new SimpleObjectProperty(toDate(item.date));
		time = new SimpleStringProperty(item.time);
		dateTime = new SimpleObjectProperty(toDateTime(item.date, item.time));
		operatorId = new SimpleStringProperty(item.operatorId);
		currency = new SimpleStringProperty(item.currency);
		hashTransactionItems = new SimpleStringProperty(item.hashTransactionItems);
		seqNoTransaction = new SimpleStringProperty(item.seqNoTransaction);
		tpId = new SimpleStringProperty(item.tpId);
		tpIdNo = new SimpleStringProperty(item.tpIdNo);
		profile = new SimpleStringProperty(CheckResults.checkNull(item.profile));
		hashItemList = new SimpleStringProperty(item.hashItemList);
		verifyData = new SimpleStringProperty(item.verifyData);
		descriptor = new SimpleStringProperty(item.xmlTag);

		if (item.vatAddon)
			vatAddon = new SimpleStringProperty("X");
		else
			vatAddon = new SimpleStringProperty("");
		if (item.training)
			training = new SimpleStringProperty("X");
		else
			training = new SimpleStringProperty("");
		if (item.deliverynote)
			deliverynote = new SimpleStringProperty("X");
		else
			deliverynote = new SimpleStringProperty("");
		if (item.turnoverthird)
			turnoverthird = new SimpleStringProperty("X");
		else
			turnoverthird = new SimpleStringProperty("");
		sig = new SimpleStringProperty(item.sig);

		type = new SimpleStringProperty("T");

		// The copy has the same length as the source, and null slots stay null at the same index,
		// so positional lookups such as container[0] keep their meaning.
		int max = item.container.length;
		container = new PrintableContainer[max];

		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				container[i] = new PrintableContainer(item.container[i]);
			} else {
				container[i] = null;
			}
		}

	}

	/**
	 * Same mapping as the plain constructor, but through the encoded type's getters, with the row
	 * tagged "Te".
	 */
	PrintableTransaction(TransactionEncoded item) {
		firstInit();
		date = new SimpleObjectProperty(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		dateTime = new SimpleObjectProperty(toDateTime(item.getDate(), item.getTime()));
		operatorId = new SimpleStringProperty(item.getOperatorId());
		currency = new SimpleStringProperty(item.getCurrency());
		hashTransactionItems = new SimpleStringProperty(item.hashTransactionItems);
		hashItemList = new SimpleStringProperty(item.hashItemList);
		verifyData = new SimpleStringProperty(item.verifyData);
		seqNoTransaction = new SimpleStringProperty(item.getSeqNoTransaction());
		tpId = new SimpleStringProperty(item.getTpId());
		tpIdNo = new SimpleStringProperty(item.getTpIdNo());
		profile = new SimpleStringProperty(CheckResults.checkNull(item.profile));
		descriptor = new SimpleStringProperty(item.xmlTag);

		if (item.getVatAddon())
			vatAddon = new SimpleStringProperty("X");
		else
			vatAddon = new SimpleStringProperty("");
		if (item.getTraining())
			training = new SimpleStringProperty("X");
		else
			training = new SimpleStringProperty("");
		if (item.getDeliverynote())
			deliverynote = new SimpleStringProperty("X");
		else
			deliverynote = new SimpleStringProperty("");
		if (item.getTurnoverthird())
			turnoverthird = new SimpleStringProperty("X");
		else
			turnoverthird = new SimpleStringProperty("");
		sig = new SimpleStringProperty(item.GetSig());

		type = new SimpleStringProperty("Te");

		int max = item.container.length;
		container = new PrintableContainer[max];
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				container[i] = new PrintableContainer(item.container[i]);
			} else {
				container[i] = null;
			}
		}

	}

	/**
	 * Reports carry no operator, currency, hashes or descriptor. operatorId becomes "-", and the
	 * other fields keep the empty values from firstInit, so getOperatorId falls to its default
	 * branch.
	 */
	PrintableTransaction(Report item) {
		firstInit();
		date = new SimpleObjectProperty(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		dateTime = new SimpleObjectProperty(toDateTime(item.getDate(), item.getTime()));
		seqNoTransaction = new SimpleStringProperty(item.getSeqNoTransaction());
		operatorId = new SimpleStringProperty("-");
		type = new SimpleStringProperty("R");
		tpId = new SimpleStringProperty(item.tpId);
		tpIdNo = new SimpleStringProperty(item.tpIdNo);
		profile = new SimpleStringProperty(CheckResults.checkNull(item.profile));
		verifyData = new SimpleStringProperty(item.verifyData);
		sig = new SimpleStringProperty(item.GetSig());

		// When the report has no container array, container stays null, and the container
		// accessors below then return "".
		if (item.container != null) {
			// Container (Daten) kopieren
			int max = item.container.length;
			container = new PrintableContainer[max];
			for (int i = 0; i < max; i++) {
				if (item.container[i] != null) {
					container[i] = new PrintableContainer(item.container[i]);
				} else {
					container[i] = null;
				}
			}
		}
		if (item.extcontainer != null) {
			// ExContainer kopieren
			int max = item.extcontainer.length;
			extcontainer = new PrintableContainer[max];
			for (int i = 0; i < max; i++) {
				if (item.extcontainer[i] != null) {
					extcontainer[i] = new PrintableContainer(item.extcontainer[i]);
				} else {
					extcontainer[i] = null;
				}
			}
		}

		lifeCycle = new SimpleStringProperty(item.lifeCycle);
		seqNoReport = new SimpleStringProperty(item.seqNoReport);
		seqNoTransactionFirst = new SimpleStringProperty(item.seqNoTransactionFirst);
		seqNoTransactionLast = new SimpleStringProperty(item.seqNoTransactionLast);

	}

	/**
	 * Unlike the Report constructor, this one reads both container arrays without null checks, so
	 * both must be non-null.
	 */
	PrintableTransaction(ReportEncoded item) {
		firstInit();
		date = new SimpleObjectProperty(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		dateTime = new SimpleObjectProperty(toDateTime(item.getDate(), item.getTime()));
		seqNoTransaction = new SimpleStringProperty(item.getSeqNoTransaction());
		operatorId = new SimpleStringProperty("-");
		type = new SimpleStringProperty("Re");
		tpId = new SimpleStringProperty(item.getTpId());
		tpIdNo = new SimpleStringProperty(item.getTpIdNo());
		profile = new SimpleStringProperty(CheckResults.checkNull(item.profile));
		verifyData = new SimpleStringProperty(item.verifyData);
		sig = new SimpleStringProperty(item.GetSig());

		// Container (Daten) kopieren
		int max = item.container.length;
		container = new PrintableContainer[max];
		for (int i = 0; i < max; i++) {
			if (item.container[i] != null) {
				container[i] = new PrintableContainer(item.container[i]);
			} else {
				container[i] = null;
			}
		}

		// ExContainer kopieren
		max = item.extcontainer.length;
		extcontainer = new PrintableContainer[max];
		for (int i = 0; i < max; i++) {
			if (item.extcontainer[i] != null) {
				extcontainer[i] = new PrintableContainer(item.extcontainer[i]);
			} else {
				extcontainer[i] = null;
			}
		}
		lifeCycle = new SimpleStringProperty(item.getLifeCycle());
		seqNoReport = new SimpleStringProperty(item.getSeqNoReport());
		seqNoTransactionFirst = new SimpleStringProperty(item.getSeqNoTransactionFirst());
		seqNoTransactionLast = new SimpleStringProperty(item.getSeqNoTransactionLast());

	}

	/**
	 * Builds the row for missing number seqNr. It shares the type, date, dateTime, time, tpId and
	 * tpIdNo property objects with lastT, so a later set on either row shows in both. seqNr goes
	 * into both sequence fields, so either getter returns it whatever the type. The containers and
	 * ItemList are empty, and most texts read "fehlt".
	 */
	PrintableTransaction(PrintableTransaction lastT, Integer seqNr) {
		// Platzhalter fuer eine fehlende Transaktion mit der Laufnummer seqNr

		String msg = "fehlt";
		firstInit();

		// Daten uebernehmen
		type = lastT.type;
		date = lastT.date;
		dateTime = lastT.dateTime;
		time = lastT.time;

		seqNoTransaction = new SimpleStringProperty(seqNr.toString());

		seqNoReport = new SimpleStringProperty(seqNr.toString());
		vresult = new SimpleStringProperty(msg);
		tpId = lastT.tpId;
		tpIdNo = lastT.tpIdNo;
		operatorId = new SimpleStringProperty("-");
		profile = new SimpleStringProperty("");

		// neuer Text
		lifeCycle = new SimpleStringProperty(msg);
		container = new PrintableContainer[0];
		extcontainer = new PrintableContainer[0];
		seqNoTransactionFirst = new SimpleStringProperty(msg);
		seqNoTransactionLast = new SimpleStringProperty(msg);
		// This later assignment is the one that stays, so operatorId reads "fehlt".
		operatorId = new SimpleStringProperty(msg);
		currency = new SimpleStringProperty(msg);
		sig = new SimpleStringProperty(msg);
		ItemList = new ArrayList<PrintableItem>();

	}

	/**
	 * A verify_result of 1 gives "ok" and any other value gives "error". The given list is stored
	 * as is, and each item is linked to tr, which is passed in separately rather than taken from
	 * this. items must be non-null.
	 */
	void setVresult(int verify_result, List<PrintableItem> items, PrintableTransaction tr) {
		if (verify_result == 1)
			vresult = new SimpleStringProperty("ok");
		else
			vresult = new SimpleStringProperty("error");
		ItemList = items;
		for (int i = 0; i < ItemList.size(); i++) {
			PrintableItem item = ItemList.get(i);
			item.setTransaction(tr);
		}
	}

	/**
	 * Adds n + 1 to the total and returns it. Starting from 0, a call with n = 0 gives 1, and a
	 * further call with n = 1 gives 3.
	 */
	public Integer setDoubleSeqNr(Integer n) {
		doubleSeqNr = doubleSeqNr + 1 + n;
		return doubleSeqNr;

	}

	public Integer getDoubleSeqNr() {
		return doubleSeqNr;
	}

	void resetDoubleSeqNr() {
		doubleSeqNr = 0;
	}

	/**
	 * Any failure returns null, whether the input is null, has the wrong length or holds invalid
	 * digits.
	 */
	LocalDate toDate(String d) {
		try {
			return LocalDate.parse(d, DateTimeFormatter.ofPattern("yyyyMMdd"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null time is joined as the text "null", so the parse fails and null is returned.
	 */
	LocalDateTime toDateTime(String d, String time) {
		try {
			return LocalDateTime.parse(d + time, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses a four-digit HHmm time, returning null on any failure.
	 */
	LocalTime toTime(String d) {
		try {
			return LocalTime.parse(d, DateTimeFormatter.ofPattern("HHmm"));
		} catch (Exception e) {
			return null;
		}
	}

	public String getType() {
		return CheckResults.checkNull(type.get());
	}

	public Integer getSeqNoTransaction() {
		return CheckResults.checkEmptyInt(seqNoTransaction.get());
	}

	public String getStrSeqNoTransaction() {
		return CheckResults.checkNull(seqNoTransaction.get());
	}

	public Integer getSeqNoReport() {
		return CheckResults.checkEmptyInt(seqNoReport.get());
	}

	public String getStrSeqNoReport() {
		return CheckResults.checkNull(seqNoReport.get());
	}

	public LocalDate getDate() {
		return date.get();
	}

	public LocalDateTime getDateTime() {
		return (LocalDateTime) dateTime.get();
	}

	/**
	 * The raw time string is formatted by DateTime.printXMLTime before the null check.
	 */
	public String getTime() {
		return CheckResults.checkNull(DateTime.printXMLTime(time.get()));

	}

	/**
	 * Rows whose descriptor marks a taxpayer transaction, encoded or not, return that tag instead
	 * of an operator id. A null descriptor value would make the switch throw, so item.xmlTag must
	 * be non-null for transaction rows.
	 */
	public String getOperatorId() {
		switch (descriptor.getValue()) {
		case "trTaxpayerEncoded":
		case "trTaxpayer":
			return "trTaxpayer";
		default:
			return CheckResults.checkNotDefinedL(operatorId.get());
		}
	}

	public String getVresult() {
		return CheckResults.checkNull(vresult.get());
	}

	public String getTpId() {
		return CheckResults.checkNotDefinedL(tpId.get());

	}

	public String getTpIdNo() {
		return CheckResults.checkNotDefinedS(tpIdNo.get());
	}

	public String getProfile() {
		return CheckResults.checkNull(profile.get());
	}

	public String getCurrency() {
		return CheckResults.checkNotDefinedS(currency.get());
	}

	public String getDeliverynote() {
		return CheckResults.checkNotDefinedO(deliverynote.get());
	}

	public String getTraining() {
		return CheckResults.checkNotDefinedO(training.get());
	}

	public List<PrintableItem> getItemList() {
		return ItemList;
	}

	public String getDatSource() {
		return CheckResults.checkNotDefinedL(datsource);
	}

	/**
	 * Sums the turnovers of container slots 0 and 1, so turnovers of "1200" and "300" give 1500.
	 * The array needs at least two slots. Slot 1 goes straight to Integer.parseInt, so empty or
	 * non-numeric text there throws NumberFormatException.
	 */
	public Integer getTaxipreis() {
		Integer result = 0;
		if (container[0] != null)
			result = CheckResults.checkEmptyInt(container[0].turnover.get());
		if (container[1] != null)
			result = result + Integer.parseInt(container[1].turnover.get());
		return result;
	}

	/**
	 * A null array, an index out of range or a null slot all end in the catch and give "".
	 */
	public String containerTurnover(int cnt) {
		try {
			return container[cnt].getTurnover();
		} catch (Exception e) {
			return "";
		}

	}

	public String containerVatRate(int cnt) {
		try {
			return container[cnt].getVatRate();
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Drops the last character of the VAT rate, so "19%" becomes "19". An empty rate makes
	 * substring throw, and the method then returns "".
	 */
	public String containerpriVatRate(int cnt) {
		try {
			String r = container[cnt].getVatRate();
			return r.substring(0, r.length() - 1);
		} catch (Exception e) {
			return "";
		}

	}

	void setSource(String source) {
		datsource = source;
	}
	
	public String getHashTransactionItems() {
		return hashTransactionItems.getValue();
	}

	public String getHashItemList() {
		return hashItemList.getValue();
	}
	
	public String getVerifyData() {
		return verifyData.getValue();
	}
	
	public String getSignatur() {
		return sig.getValue();
	}

	
	public String getDescriptor() {
		return descriptor.getValue();
	}

	/**
	 * Updates the existing property created by firstInit, storing "" for null.
	 */
	void setHashItemList(String hashItemList) {
		if (hashItemList != null) {
			this.hashItemList.setValue(hashItemList);
		} else {
			this.hashItemList.setValue("");
		}
	}


}
