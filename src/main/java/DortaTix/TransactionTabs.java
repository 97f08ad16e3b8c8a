/*
 * Drives the TIM table, the transaction table and the HTML view for verified data. The constructor
 * binds the columns to PrintableTIM and PrintableTransaction properties and shows the quick start
 * page. printTransactionList and printTIMList fill the backing lists from their callers by queuing
 * the list changes on the FX thread, while timList collects every transaction directly. Selecting
 * a TIM runs it through the TransactionFilter: the list the filter returns replaces the table
 * items, and TIM, taxi and statistics HTML is rendered into the WebView. Filter options and
 * printing both work on that same shared filter and WebView.
 */
package DortaTix;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrintQuality;
import javafx.print.PrinterJob;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;

import profile.TaxiAnalyse;

import tables.PrintableTIM;
import tables.PrintableTransaction;
import tables.StatistikAnalyse;
import tables.TimList;
import tables.TransactionFilter;
import tables.TransactionList;

public class TransactionTabs {
    private TableView tabTIM;
    private TableColumn colTPID;
    private TableColumn colNr;

    private TableView tabTransaction;
    private TableColumn colTyp;
    private TableColumn colSeq;
    private TableColumn colDatum;
    private TableColumn colZeit;
    private TableColumn colBediener;
    private TableColumn colVerification;

    private WebView transactionShow;

    private Pane trFilterPanel;

    public TimList timList;     // List contains all verified TIMs and Transactions
    private GUIcontrol gui;
    /**
     * Backing list of the transaction table; it is reassigned to whatever list the filter returns,
     * so a reference kept elsewhere can go stale after resetList or a new TIM selection.
     */
    private ObservableList<PrintableTransaction> prTransaction;
    private ObservableList<PrintableTIM> prTIMs;
    /**
     * Created over prTransaction and replaced by a fresh instance in resetList.
     */
    private TransactionFilter transactionFilter;

    public TransactionTabs(TableView tabTIM, TableColumn colTPID, TableColumn colNr,
                           TableView tabTransaction, TableColumn colTyp, TableColumn colSeq,
                           TableColumn colDatum, TableColumn colZeit, TableColumn colBediener, TableColumn colVerification,
                           WebView transactionShow, Pane trFilterPanel, GUIcontrol gui) {
        this.tabTIM = tabTIM;
        this.colTPID = colTPID;
        this.colNr = colNr;
        this.tabTransaction = tabTransaction;
        this.colTyp = colTyp;
        this.colSeq = colSeq;
        this.colDatum = colDatum;
        this.colZeit = colZeit;
        this.colBediener = colBediener;
        this.colVerification = colVerification;
        this.transactionShow = transactionShow;
        this.trFilterPanel = trFilterPanel;
        this.gui = gui;

        // Each name is looked up as a property or getter on the row objects, so renaming a getter
        // there leaves the column blank without a compile error.
        colTyp.setCellValueFactory(new PropertyValueFactory("type"));
        colSeq.setCellValueFactory(new PropertyValueFactory("seqNoTransaction"));
        colDatum.setCellValueFactory(new PropertyValueFactory("dateTime"));
        colZeit.setCellValueFactory(new PropertyValueFactory("time"));
        colBediener.setCellValueFactory(new PropertyValueFactory("operatorId"));
        colVerification.setCellValueFactory(new PropertyValueFactory("vresult"));

        colTyp.setStyle("-fx-alignment: CENTER;");          // Typ
        colSeq.setStyle("-fx-alignment: CENTER-RIGHT;");    // Sequenznummer
        colDatum.setStyle("-fx-alignment: CENTER;");        // Datum
        colZeit.setStyle("-fx-alignment: CENTER;");         // Zeit
        colVerification.setStyle( "-fx-alignment: CENTER;");

        // The filter is created on this same list, so both see the rows added later by
        // printTransactionList.
        prTransaction = FXCollections.observableList(new ArrayList<>());
        transactionFilter = new TransactionFilter(prTransaction);

        colTPID.setCellValueFactory(new PropertyValueFactory("tpId"));
        colNr.setCellValueFactory(new PropertyValueFactory("tpIdNo"));

        // The date column shows only day.month.four-digit-year of the LocalDateTime; the time of
        // day is dropped here and shown by the Zeit column instead.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        colDatum.setCellFactory(tc -> new TableCell<PrintableTransaction, LocalDateTime>() {
            @Override
            protected void updateItem(LocalDateTime datetime, boolean empty) {
                super.updateItem(datetime, empty);
                // Empty rows must clear their text because cells are reused while scrolling; a row
                // that exists but has no value shows fehlt instead.
                if (empty) {
                    setText(null);
                } else {
                    if (datetime == null) {
                        setText("fehlt");       // value missing
                    } else {
                        setText(formatter.format(datetime));
                    }
                }
            }
        });

        // Sequence numbers are printed as plain integers, with the same empty-row and
        // missing-value handling as the date column.
        colSeq.setCellFactory(tc -> new TableCell<PrintableTransaction, Integer>() {
            @Override
            protected void updateItem(Integer date, boolean empty) {
                super.updateItem(date, empty);
                if (empty) {
                    setText(null);
                } else {
                    if (date == null) {
                        setText("fehlt");       // value missing
                    } else {
                        setText(Integer.toString(date));
                    }
                }
            }
        });

        timList = new TimList();
        prTIMs = FXCollections.observableList(new ArrayList<>());
        // Loads the quick start page only after the lists and the filter exist.
        reset();
    }

    /**
     * Empties the tables, lists and page for a new verification run, and disables the filter panel
     * until printTransactionList delivers at least one transaction.
     */
    public void resetList(){
        Platform.runLater(()-> transactionShow.getEngine().loadContent( "" ));
        // The filter's clear hands back the list to show next; it is emptied and wrapped in a new
        // filter before being bound to the table.
        prTransaction = transactionFilter.clear();
        prTransaction.clear();
        transactionFilter = new TransactionFilter(prTransaction);
        tabTransaction.setItems(prTransaction);

        timList.clear();
        prTIMs.clear();
        tabTIM.setItems(prTIMs);
        transactionShow.getEngine().loadContent( "" );
        trFilterPanel.setDisable(true);

    }

    /**
     * Each row is queued for the table through runLater, while timList receives it at once on the
     * calling thread.
     */
    public synchronized void printTransactionList(TransactionList item) throws CertificateException, NoSuchProviderException {
        int max = item.getSize();
        for (int i = 0; i < max; i++) {
            PrintableTransaction tr = item.getPrintableTransaction(i);
            Platform.runLater(() -> prTransaction.add(tr));
            timList.addTransaction(tr);
        }
        // The filter panel is enabled only when this batch held transactions; an empty batch
        // leaves it as it was.
        if(max > 0){
            Platform.runLater(() -> trFilterPanel.setDisable(false));
        }
    }

    /**
     * The whole rebuild runs as one task on the FX thread, so the TIM table is replaced in a
     * single step before InProgress is handed this instance.
     */
    public synchronized void printTIMList(TimList item) {
        Platform.runLater(() -> {
        int max = item.getSize();
        prTIMs.clear();
        for (int i = 0; i < max; i++) {
            prTIMs.add(item.getPrintableTIM(i));
        }
        InProgress.setTransactionTabs(this);
        });
    }

    /**
     * Does nothing without a selected TIM. Otherwise the filter narrows the transactions to that
     * TIM and its result becomes the table content. After the taxi analysis, the page is built
     * from the TIM, taxi and statistics data, and the taxi controls are shown only when taxi data
     * was found.
     */
    public void showSelectTim(){
        PrintableTIM selectedItem  = (PrintableTIM) tabTIM.getSelectionModel().getSelectedItem();
        if(selectedItem == null){
            return;
        }
        prTransaction = transactionFilter.addTIMFilter(selectedItem,tabTransaction);
        tabTransaction.setItems(prTransaction);

        transactionFilter.doTaxiAnalyse();
        HTMLtxt html = new HTMLtxt();
        html.addTIM(selectedItem);
        html.addTAXI(transactionFilter.getTAXIData());
        html.addStatistik(transactionFilter.getStatistikData());

        Platform.runLater(()-> transactionShow.getEngine().loadContent( html.getHTML() ));
        if(isTaxiData())
            gui.showTaxiElements();
    }
    /**
     * Shows the selected transaction together with its TIM and returns it; the page changes only
     * if a TIM is selected too, and null is returned when no transaction is selected. The
     * WebEngine is called directly, so callers must be on the FX thread.
     */
    public PrintableTransaction showSelectedTransaction(){
        PrintableTransaction selectedItem  = (PrintableTransaction) tabTransaction.getSelectionModel().getSelectedItem();
        if(selectedItem != null){
            HTMLtxt html = new HTMLtxt();
            PrintableTIM selectedTIM  = (PrintableTIM) tabTIM.getSelectionModel().getSelectedItem();
            if(selectedTIM != null){
                html.addTIM(selectedTIM);
                html.addTransaction(selectedItem);
                transactionShow.getEngine().loadContent( html.getHTML() );
            }
            return selectedItem;
        }
        return null;
    }

    /**
     * Selects and focuses row 0 and shows its transactions; on an empty TIM table nothing gets
     * selected and showSelectTim returns early, but the statistics are still passed to
     * gui.setDataTime.
     */
    public void showFirstTIM(){
        tabTIM.requestFocus();
        tabTIM.getSelectionModel().clearAndSelect(0);
        tabTIM.getFocusModel().focus(0);
        showSelectTim();
        gui.setDataTime(getStatistikData());
    }

    /**
     * Hands every option to the filter and redraws the current TIM; with no TIM selected, the
     * options take effect only at the next selection.
     */
    public void setFilter(boolean filterT, boolean filterR,
                          boolean filterVError, boolean filterVok, boolean filterMissed, boolean filterDoppelt,
                          boolean filterDate, LocalDate startDate, LocalDate endDate, SelectList v){
        transactionFilter.setFilter(filterT,filterR, filterVError, filterVok, filterMissed, filterDoppelt, filterDate, startDate, endDate, v);
        showSelectTim();
    }

    public void analyseTransactions(){
        // Queued on the FX thread, so it runs after any row adds already queued by
        // printTransactionList, and it reads prTransaction only when it runs.
        Platform.runLater(() -> transactionFilter.analyseData(prTransaction));
    }

    /**
     * createPrinterJob returns null when no printer is available, and then nothing happens; a
     * declined dialog cancels the job. An accepted job prints the current WebView page on A4
     * landscape with zero margins requested.
     */
    public void printHTML(){
        PrinterJob job = PrinterJob.createPrinterJob();
        if (job != null) {
            boolean printit = job.showPrintDialog(null);
            if (printit) {
                job.getJobSettings().setPrintQuality(PrintQuality.HIGH );
                job.getJobSettings().setPageLayout(job.getPrinter().createPageLayout(Paper.A4, PageOrientation.LANDSCAPE, 0,0,0,0));
                transactionShow.getEngine().print(job);
                job.endJob();
            } else {
                job.cancelJob();
            }
        }
    }

    /**
     * Reads quick_start.html next to the HTMLtxt class; the \A delimiter makes next() return the
     * whole stream as one string, and closing the Scanner closes the stream.
     */
    public void reset(){
        InputStream is =HTMLtxt.class.getResourceAsStream("quick_start.html");
        Platform.runLater(()-> {
            try (Scanner sc = new Scanner(is, "UTF-8")) {
                transactionShow.getEngine().loadContent( sc.useDelimiter("\\A").next() );
            }
        });
    }

    public TaxiAnalyse.SchichtList getSchichtList(){
        return transactionFilter.getSchichtList();
    }

    public boolean isTaxiData(){
        return transactionFilter.isTaxiData();
    }

    /**
     * Returns the list currently bound to the table, which changes after resetList, a TIM
     * selection or a filter change.
     */
    public ObservableList<PrintableTransaction> getTransactionList(){
        return prTransaction;
    }

    public StatistikAnalyse getStatistikData() {
        return transactionFilter.getStatistikData();
    }
}
