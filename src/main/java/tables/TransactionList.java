package tables;

import DorteZo.Item;
import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.util.ArrayList;
import java.util.List;

/*
 * Verwaltung der Liste von Transaktionen
 */
public class TransactionList {

    // Liste aller Transaktionen
    public final List<Transaction> trList = new ArrayList<>();
    /**
     * The transaction currently being built. newTransaction must run before addItem or
     * getCurrentItemList.
     */
    private Transaction tr;
    private String source;                      // source der Daten

    public TransactionList() {
    }

    public void newTransaction() {
        tr = new Transaction();
    }

    // Item in der Transaktion hinzufügen
    public void addItem(Item Item) {
        tr.addItem(Item);
    }

    // bestimmte Transaktion holen
    public PrintableTransaction getPrintableTransaction(int i) {
        Transaction trs = trList.get(i);
        // Every transaction receives the list's current source when it is read, not the one active
        // when it was added.
        trs.setSource(source);
        return trs.getPrintableTransaction();
    }

    public int getSize() {
        return trList.size();
    }

    // aktuelle Transaktion holen
    public Transaction getCurrentTr() {
        return tr;
    }

    // aktuelle Item-Liste holen
    public List<PrintableItem> getCurrentItemList() {
        return tr.itemList;
    }

    /**
     * Item-Liste ist vollständig, Transaktion abschließen und in die Liste aufnehmen
     *
     * @param ziel Transaction mit Item-List
     * @param data Transaktionsdaten
     * @param verify_result Prüfergebnis
     * @param profile Profilname
     */
    public synchronized void finishTransaction(Object ziel, DorteZo.Transaction data, int verify_result, String profile) {
        // ziel must be a Transaction, otherwise the cast throws ClassCastException. The item list
        // must be complete before this call. Synchronized so that concurrent finishers add to
        // trList one at a time.
        Transaction t = (Transaction) ziel;
        t.addTransactionInfo(data, verify_result, profile);
        trList.add(t);
    }

    public synchronized void finishTransaction(Object ziel, TransactionEncoded data, int verify_result, String profile) {
        Transaction t = (Transaction) ziel;
        t.addTransactionInfo(data, verify_result, profile);
        trList.add(t);
    }

    public synchronized void finishTransaction(Object ziel, Report data, int verify_result, String profile) {
        Transaction t = (Transaction) ziel;
        t.addTransactionInfo(data, verify_result, profile);
        trList.add(t);
    }

    public synchronized void finishTransaction(Object ziel, ReportEncoded data, int verify_result, String profile) {
        Transaction t = (Transaction) ziel;
        t.addTransactionInfo(data, verify_result, profile);
        trList.add(t);
    }

    /**
     * Applies to all transactions read afterwards through getPrintableTransaction.
     */
    public void setSource(String s) {
        this.source = s;
    }
}
