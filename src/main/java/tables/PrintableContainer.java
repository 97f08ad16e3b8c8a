/*
 * Holds the display strings of one VAT or report container as JavaFX string properties and formats
 * them for the text views. Each constructor copies the fields its source container provides.
 * firstInit runs first, so fields the source lacks hold an empty string instead of null. The
 * amount getters format with Currency.curFormat, and every getter passes its result through a
 * CheckResults helper.
 */
package tables;

import DormeRel.Basic;
import DormeRel.CheckResults;
import DormeRel.Currency;

import DorteZo.ReportContainer;
import DorteZo.ReportContainerTDTT;
import DorteZo.TransactionContainer;

import javafx.beans.property.SimpleStringProperty;

/**
 * Basic container for print
 * 
 *
 */
public class PrintableContainer {
	SimpleStringProperty turnover;// Transaction & Report
	SimpleStringProperty turnoverNeg;
	SimpleStringProperty turnoverthird;
	SimpleStringProperty vat;// Transaction & Report
	SimpleStringProperty vatRate;// Transaction & Report
	SimpleStringProperty vatChange;
	SimpleStringProperty overflow;
	SimpleStringProperty cnt;

	void firstInit() {
		turnover = new SimpleStringProperty("");
		turnoverNeg = new SimpleStringProperty("");
		turnoverthird = new SimpleStringProperty("");
		vat = new SimpleStringProperty("");
		vatRate = new SimpleStringProperty("");
		vatChange = new SimpleStringProperty("");
		overflow = new SimpleStringProperty("");
	}

	/**
	 * Standard-Container for TransactionView
	 * 
	 * @param container
	 *            TransactionContainer
	 */
	PrintableContainer(TransactionContainer container) {
		firstInit();
		// These assignments replace the properties that firstInit created. Only vatChange and
		// overflow keep their empty strings, and cnt stays null.
		turnover = new SimpleStringProperty(container.turnover);
		turnoverNeg = new SimpleStringProperty(container.turnoverNeg);
		turnoverthird = new SimpleStringProperty(container.turnoverthird);
		vat = new SimpleStringProperty(container.vat);
		vatRate = new SimpleStringProperty(container.vatRate);
	}

	/**
	 * Container for Report
	 * 
	 * @param container
	 *            ReportContainer
	 */
	PrintableContainer(ReportContainer container) {
		firstInit();
		turnover = new SimpleStringProperty(container.turnover);
		turnoverNeg = new SimpleStringProperty(container.turnoverNeg);
		turnoverthird = new SimpleStringProperty("");
		vat = new SimpleStringProperty(container.vat);
		vatRate = new SimpleStringProperty(container.vatRate);

		// Boolean flags become display text: "Änderung" for a VAT change, empty otherwise.
		if (container.vatChange) {
			vatChange = new SimpleStringProperty("Änderung");
		} else {
			vatChange = new SimpleStringProperty("");
		}

		if (container.overflow) {
			overflow = new SimpleStringProperty("Überlauf");
		} else {
			overflow = new SimpleStringProperty("");
		}
	}

	/**
	 * Container for ReportPositions
	 * 
	 * @param container
	 *            ReportContainerTDTT
	 */
	PrintableContainer(ReportContainerTDTT container) {
		firstInit();
		turnover = new SimpleStringProperty(container.turnover);
		// cnt is assigned only here. The other constructors leave it null, so getCnt needs a
		// container built from ReportContainerTDTT.
		cnt = new SimpleStringProperty(container.cnt);

		if (container.overflow) {
			overflow = new SimpleStringProperty("Überlauf");
		} else {
			overflow = new SimpleStringProperty("");
		}

	}

	public String getTurnover() {
		// An empty turnover is replaced by a new property holding "0" before formatting. The empty
		// check therefore succeeds at most once, and later calls read "0" directly.
		if (turnover.get().isEmpty())
			turnover = new SimpleStringProperty("0");
		return CheckResults.checkNotDefinedS(Currency.curFormat(turnover.get()));
	}

	public String getTurnoverNeg() {
		return CheckResults.checkNotDefinedO(Currency.curFormat(turnoverNeg.get()));
	}

	public String getTurnoverthird() {
		return CheckResults.checkNotDefinedO(Currency.curFormat(turnoverthird.get()));
	}

	public String getVat() {
		return CheckResults.checkNotDefinedS(Currency.curFormat(vat.get()));
	}

	public String getVatRate() {
		return CheckResults.checkNotDefinedS(Basic.procUSTs(vatRate.get()));
	}

	public String getVatChange() {
		return CheckResults.checkNotDefinedO(vatChange.get());
	}

	public String getOverflow() {
		return CheckResults.checkNotDefinedO(overflow.get());
	}

	public String getCnt() {
		return CheckResults.checkNotDefinedS(cnt.get());
	}
}
