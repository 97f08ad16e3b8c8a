/*
 * Gathers the items of one transaction or report while they are read, then wraps the header data
 * in a PrintableTransaction once the item list is complete. Each addTransactionInfo overload
 * builds the PrintableTransaction from its input kind, stores the profile name, and passes the
 * collected item list to setVresult. The encoded variants first add the hash item list, or let the
 * report fill the item list itself. getPrintableTransaction needs a prior addTransactionInfo call,
 * and copies the current source onto the result.
 */
package tables;

import DorteZo.Item;
import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/*
 * Alle Daten zu einer Transaktion
 */
class Transaction {

    // alle Items dieser Transaktion
    public List<PrintableItem> itemList = new ArrayList<>();
    /**
     * Null until an addTransactionInfo overload runs; getPrintableTransaction dereferences it
     * without a check.
     */
    private PrintableTransaction tr;
    private String source;                          // Quelle der Daten
    int verify_result;                              // Prüfergebnis

    public Transaction() {
    }

    // Item zur Liste hinzufügen
    public void addItem(Item item) {
        PrintableItem printableItem = new PrintableItem(item);
        itemList.add(printableItem);
    }

    /**
     * Transaktionsdaten ergänzen, nachdem die Item-Liste gefüllt ist
     *
     * @param item Transaktionsdaten
     * @param verify_result Prüfergebnis
     * @param profile Profilname
     * @return die erzeugte PrintableTransaction
     */
    PrintableTransaction addTransactionInfo(DorteZo.Transaction item, int verify_result, String profile) {
        // Each call replaces the previously stored PrintableTransaction, so only the last overload
        // called is kept.
        tr = new PrintableTransaction(item);
        tr.profile = new SimpleStringProperty(profile);
        tr.setVresult(verify_result, itemList, tr);
        return tr;
    }

    PrintableTransaction addTransactionInfo(TransactionEncoded item, int verify_result, String profile) {
        tr = new PrintableTransaction(item);
        tr.profile = new SimpleStringProperty(profile);
        // The hash item list is set before setVresult, so it is already in place when that call
        // runs.
        tr.setHashItemList(item.hashItemList);
        tr.setVresult(verify_result, itemList, tr);
        return tr;
    }

    PrintableTransaction addTransactionInfo(Report item, int verify_result, String profile) {
        tr = new PrintableTransaction(item);
        tr.profile = new SimpleStringProperty(profile);
        tr.setVresult(verify_result, itemList, tr);
        return tr;
    }

    PrintableTransaction addTransactionInfo(ReportEncoded item, int verify_result, String profile) {
        tr = new PrintableTransaction(item);
        tr.profile = new SimpleStringProperty(profile);
        // For encoded reports the item list is filled by the report itself, not through addItem,
        // and this happens before setVresult receives it.
        item.fillItemList(itemList);
        tr.setVresult(verify_result, itemList, tr);
        return tr;
    }

    public void setSource(String s) {
        this.source = s;
    }

    public PrintableTransaction getPrintableTransaction() {
        // The source is copied on every call, so the latest setSource value wins; if setSource was
        // never called, null is passed.
        tr.setSource(source);
        return tr;
    }
}
