/*
 * Turns a directory of semicolon-separated CSV exports into the same series of
 * startElement/endElement calls a SAX-driven handler would receive, so the inherited handler logic
 * builds a TransactionList from them. parse loads the VAT rate table and the VAT id mapping table,
 * emits the TIM parameters, and then walks the reports and the transactions in turn. Each walk
 * merges several files: every file has an iterator with one current row, and a parent row consumes
 * child rows only while their key columns match, so all files must be sorted in the same key
 * order. Leaf values are handed over through fields not declared in this class, such as content,
 * turnover and vatRate, which are set just before the endElement call that reads them. The next
 * parent row is fetched on a short-lived thread that is joined before the loop tests it.
 */
package DorteZo;

import DortaTix.InProgress;
import DortaTix.MonitoredInputStream;

import DormeRel.Basic;
import DormeRel.Currency;
import DormeRel.DateTime;

import DorteZo.CSV.Lines;
import DorteZo.CSV.LinesVat;
import DorteZo.CSV.SecurityModules;
import DorteZo.CSV.SecurityVat;
import DorteZo.CSV.TIMReports;
import DorteZo.CSV.TIMReportsVats;
import DorteZo.CSV.TransactionVat;
import DorteZo.CSV.Transactions;
import DorteZo.CSV.TransactionsSecurity;
import DorteZo.CSV.Vats;

import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.CsvRoutines;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import tables.TransactionList;

public class CSVHandler extends BasicHandler{
    /**
     * Directory holding the CSV files; taken from the parse results' file name minus its first
     * five characters.
     */
    String csvDir;
    /**
     * UTF-8 reader over the monitored input stream; parseTransactionSecurity reads one line from
     * it per call.
     */
    BufferedReader progressStream;
    String currency;
    /**
     * Rows of vat.csv, keyed by id, cash point closing number and ECR id; read by getTaxonomieUSS.
     */
    List<VatDefinition> vatDefinitions;
    /**
     * Id mappings from security_vat.csv; may be empty or partly filled if reading that file
     * failed, in which case mapTaxonomieIdtoTIM falls back to Basic.changeBasicTaxId.
     */
    List<SecurityVatDefinition> securityVatDefinitions;

    /**
     * Diese Methode erzeugt die XML Repräsentation aus einem zip der CSV Datei
     * @param mis Eingabestream
     * @param handler SAXHandler
     * @throws FileNotFoundException Fehler beim Parsen.
     */
    public void parse(MonitoredInputStream mis, SAXHandler handler) throws FileNotFoundException {

        // The TIM list is taken from the target handler before any element is emitted, so the
        // inherited element handling sees it.
        setTIMList(handler.getTIMList());
        zielHandler = handler;

        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run.
            progressStream = new BufferedReader(new InputStreamReader(mis, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Drops exactly five leading characters, e.g. file:/data/export becomes /data/export; a
        // name shorter than five characters throws StringIndexOutOfBoundsException.
        csvDir = handler.parseResults.fileName.substring(5);

        // Must run before any element is emitted, because it creates the transactionList the
        // elements are added to.
        startDocument();

        // The VAT tables are loaded first because transaction parsing looks rates and slot
        // mappings up in them; TIM parameters follow so their tp id values are set before reports
        // are read.
        parseVats();
        parseSecurityVats();
        parseTIMparams();

        try {
            // The TIM list is fetched again after the TIM parameters were emitted; any failure
            // here is ignored.
            setTIMList(handler.getTIMList());
        } catch (Exception e) {
        }

        // Both constructors open their files and read the first row of each at once.
        ReportParser report = new ReportParser(csvDir);
        TransactionParser transaction = new TransactionParser(csvDir);

        // Reports and transactions run one after the other on this thread because both write the
        // same shared content fields.
        report.parse();
        transaction.parse();

        // Blocks until the running verification count drops to zero, then stops the progress
        // display.
        endDocument();

        // The finished list is handed to the SAX handler, which is the result of the whole parse.
        handler.setTransactionList(transactionList);
    }

    /**
     * Diese Methode startet die Parserinitialisierung
     */
    public void startDocument(){
        // A fresh list per parse, so rows from an earlier run are not mixed in.
        transactionList = new TransactionList();
        // The counter is reset after the progress display starts; endDocument polls it.
        InProgress.start(this);
        //Start des Threads zum Fortschrittsbalken
        laufendeVerifikationen = 0;
    }

    /**
     * Diese Methode beendet die Parserinitialisierung
     */
    public void endDocument() {
        //Warten für die Zertifikatserstellung
        while (laufendeVerifikationen > 0) {
            // Polls every 10 ms; the counter is changed outside this class, and if it never
            // reaches zero this loop does not end. An interruption is logged and polling goes on.
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // Called only after all verifications are done, so the progress display stays up for their
        // whole duration.
        InProgress.stopp(this);
    }

    /**
     * Diese Methode erzeugt einen CSV Dateireader mit aktuellen Parametern
     * @param baseDir Verzeichnis der entpackten CSV datei
     * @param fileName Dateiname
     * @param csvType Typ der Elemente
     * @return Den Reader (Iterator)
     */
    Iterator makeIterator(String baseDir, String fileName, Class csvType) {
        // The path is baseDir plus "/" plus fileName; an open failure is logged under a logger
        // named after the row class and reader stays null.
        BufferedReader reader = null;
        try {
            reader = Files.newBufferedReader(Paths.get(baseDir + "/" + fileName), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getLogger(csvType.getName()).log(Level.SEVERE, null, ex);
        }

        // Rows end at \n and fields are split on ';'; CsvRoutines binds each row to a new instance
        // of csvType, and callers cast the raw iterator's elements to that type.
        CsvParserSettings settings = new CsvParserSettings();
        settings.getFormat().setLineSeparator("\n");
        settings.getFormat().setDelimiter(';');
        return new CsvRoutines(settings).iterate(csvType, reader).iterator();
    }

    /**
     * Diese Methode parst die TIM Parameter
     */
    private void parseTIMparams(){
        // One timParams block is emitted per row of security_modules.csv.
        Iterator iterator = makeIterator(csvDir, "security_modules.csv", SecurityModules.class);

        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                SecurityModules line = (SecurityModules) iterator.next();

                // Only the block element is opened; each leaf is sent by setting content and
                // calling endElement alone, and the element name picks where content is stored.
                startElement("", "", "timParams");
                    content = line.getTIMVersion();
                endElement("", "", "timVersion");

                //ACHTUNG: endElement
                content = line.getTIMTp_id_no();
                // The tp id number is also kept in a field so later elements can use it.
                tim_tp_id_no = content;
                endElement("", "", "tpIdNo");

                //ACHTUNG: endElement
                content = line.getTIMTp_id();
                tim_tp_id = content;
                endElement("", "", "tpId");

                content = line.getItem_profile();
                endElement("", "", "itemProfile");

                content = line.getCertificate();
                endElement("", "", "certificate");
                // Closes the block for this row; with several rows the tp id fields end up holding
                // the last row's values.
                endElement("", "", "timParams");
            }
        }
    }

    /**
     * Kette 1
     * Diese Methode parsed die Elemente der Report.csv
     */
    class ReportParser {

        /**
         * Cursors over tim_reports.csv and tim_reports_vats.csv, merged on cash point closing
         * number and ECR id.
         */
        Iterator report_iterator;
        Iterator container_iterator;

        /**
         * Next report to emit; NextCurrentReport overwrites it, and null marks the end of
         * tim_reports.csv.
         */
        TIMReports currentReport = null;
        /**
         * First VAT container row not yet consumed; it carries over from one report to the next.
         */
        TIMReportsVats currentContainer = null;

        BufferedReader reader = null;
        BufferedReader reader_vats = null;

        /**
         * Diese Methode parsed Reports.csv und ReportsVat.csv
         * @param baseDir Verzeichnis der csv Dateien
         */
        ReportParser(String baseDir) {
            // Primes both cursors with their first row; an empty file leaves the matching current
            // field null.
            report_iterator = makeIterator(baseDir, "tim_reports.csv", TIMReports.class);
            container_iterator = makeIterator(baseDir, "tim_reports_vats.csv", TIMReportsVats.class);

            if (report_iterator.hasNext())
                currentReport = (TIMReports) report_iterator.next();
            if (container_iterator.hasNext())
                currentContainer = (TIMReportsVats) container_iterator.next();
        }

        /**
         * Diese Methode startet den Parsingprozess
         */
        public void parse(){
            // A do-while runs the body once even when there are no reports; a null workingReport
            // then throws, the exception is caught and logged, and the loop ends.
            NextCurrentReport nextThread = null;

            do {
                try {
                    // The report must be copied before the prefetch thread starts, because that
                    // thread replaces currentReport at the same time.
                    TIMReports workingReport = currentReport;
                    nextThread = new NextCurrentReport();
                    // The next report is read on this thread while the current one is emitted; the
                    // join below makes sure the loop test sees the new value.
                    nextThread.start();

                    startElement("", "", "report");

                    //ACHTUNG: endElement
                    content = workingReport.getTIM_life_cycle();
                    endElement("", "", "lifeCycle");

                    //ACHTUNG: endElement
                    content = workingReport.getTIM_seq_no_report();
                    endElement("", "", "seqNoReport");

                    //ACHTUNG: endElement
                    content = workingReport.getTIM_seq_no_transaction_first();
                    endElement("", "", "seqNoTransactionFirst");

                    //ACHTUNG: endElement
                    content = workingReport.getTIM_seq_no_transaction_last();
                    endElement("", "", "seqNoTransactionLast");

                    content = workingReport.getTIM_signatur();
                    endElement("", "", "sig");

                    // The single timestamp column is split into separate date and time elements by
                    // the DateTime helpers.
                    content = DateTime.getJOSDate(workingReport.getTimestamp());
                    endElement("", "", "date");
                    content = DateTime.getJOSTime(workingReport.getTimestamp());
                    endElement("", "", "time");

                    content = workingReport.getTIM_tp_id();
                    endElement("", "", "tpId");

                    content = workingReport.getTIM_tp_id_no();
                    endElement("", "", "tpIdNo");

                    // Each of the three container blocks carries turnover and cnt; an overflow
                    // element is added only when the flag column is exactly "1", and it is issued
                    // without changing content.
                    startElement("", "", "containerTraining");
                        content = workingReport.getTIM_container_training_turnover();
                        endElement("", "", "turnover");
                        content = workingReport.getTIM_container_training_counter();
                        endElement("", "", "cnt");
                        if (workingReport.getTIM_container_training_is_overflow().equals("1"))
                            endElement("", "", "overflow");
                    endElement("", "", "containerTraining");

                    startElement("", "", "containerThirdparty");
                        content = workingReport.getTIM_container_third_party_turnover();
                        endElement("", "", "turnover");
                        content = workingReport.getTIM_container_third_party_counter();
                        endElement("", "", "cnt");
                        if (workingReport.getTIM_container_third_party_is_overflow().equals("1"))
                            endElement("", "", "overflow");
                    endElement("", "", "containerThirdparty");

                    startElement("", "", "containerDeliverynote");
                        content = workingReport.getTIM_container_delivery_note_turnover();
                        endElement("", "", "turnover");
                        content = workingReport.getTIM_container_delivery_note_counter();
                        endElement("", "", "cnt");
                        if (workingReport.getTIM_container_delivery_note_is_overflow().equals("1"))
                            endElement("", "", "overflow");
                    endElement("", "", "containerDeliverynote");

                    // Emits the VAT containers whose rows match this report's closing number and
                    // ECR id.
                    parseContainer(workingReport.getCash_point_closing_number(),workingReport.getECR_id());

                    endElement("", "", "report");
                } catch (Exception ex) {
                    Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                }

                try {
                    // The join must come before the while condition, which reads currentReport as
                    // written by the thread.
                    nextThread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            } while (currentReport != null);
        }

        /**
         * Diese Methode erzeugt bzw. holt den Report
         */
        class NextCurrentReport extends Thread {

            /**
             * Advances the report cursor by one row, or sets null at the end of the file so parse
             * stops.
             */
            public void run() {
                if (report_iterator.hasNext())
                    currentReport = (TIMReports) report_iterator.next();
                else
                    currentReport = null;
            }
        }

        /**
         * Diese Methode parsed alle Vatabschnitte
         * @param cash_point_closing_number Transaktionsnummer
         * @param serial_number Seriennummer
         */
        void parseContainer(String cash_point_closing_number, String serial_number) {

            // Consumes container rows only while both keys match this report; if the current row
            // belongs to a different report, nothing is emitted and the row is kept.
            while (cash_point_closing_number.equals(currentContainer.getCash_point_closing_number()) && serial_number.equals(currentContainer.getECR_id())) {
                String id = currentContainer.getID();

                // Ids 1 to 6 open containerVat1 to containerVat6; any other number opens nothing,
                // and a non-numeric id throws and abandons the rest of the report.
                switch (Integer.parseInt(id)) {
                    case 1:
                        startElement("", "", "containerVat1");
                        break;
                    case 2:
                        startElement("", "", "containerVat2");
                        break;
                    case 3:
                        startElement("", "", "containerVat3");
                        break;
                    case 4:
                        startElement("", "", "containerVat4");
                        break;
                    case 5:
                        startElement("", "", "containerVat5");
                        break;
                    case 6:
                        startElement("", "", "containerVat6");
                        break;
                }
                
                // Both amounts are converted from euro strings to cents as Long values before they
                // are compared with zero.
                Long turnoverPositive = Currency.curEuroToCent(currentContainer.getTIM_turnover());
                Long turnoverNegative = Currency.curEuroToCent(currentContainer.getTIM_turnover_negative());
                
                if (turnoverPositive != 0 || turnoverNegative != 0 ){
                    // turnoverNeg is set to "" when the negative turnover is zero, so a value from
                    // an earlier container is not reused.
                    if (turnoverNegative != 0) {
                        turnover = Currency.curEuroToCent(currentContainer.getTIM_turnover()).toString();
                        turnoverNeg = Currency.curEuroToCent(currentContainer.getTIM_turnover_negative()).toString();
                    } else {
                        turnover = Currency.curEuroToCent(currentContainer.getTIM_turnover()).toString();
                        turnoverNeg = "";
                    }
                    // The VAT rate is passed through the same conversion helper as the amounts.
                    vatRate = Currency.curEuroToCent(currentContainer.getTIM_turnover_vat_rate()).toString();

                    // Any value other than "0" counts as set, unlike the report flags above, which
                    // need exactly "1".
                    overflow = !currentContainer.getTIM_turnover_overflow().equals("0");

                    vatChange = !currentContainer.getTIM_turnover_vat_changed().equals("0");

                    // The closing element has the same number as the opening one and is issued
                    // only when at least one turnover is non-zero.
                    switch (Integer.parseInt(id)) {
                        case 1:
                            endElement("", "", "containerVat1");
                            break;
                        case 2:
                            endElement("", "", "containerVat2");
                            break;
                        case 3:
                            endElement("", "", "containerVat3");
                            break;
                        case 4:
                            endElement("", "", "containerVat4");
                            break;
                        case 5:
                            endElement("", "", "containerVat5");
                            break;
                        case 6:
                            endElement("", "", "containerVat6");
                            break;
                    }
                }

                // At the end of the file the last row stays current and the loop stops; later
                // reports compare their keys against that same row.
                if (container_iterator.hasNext())
                    currentContainer = (TIMReportsVats) container_iterator.next();
                else {
                    break;
                }
            }
        }
    }

    /**
     * Kette 2
     * Diese Methode parsed die Elemente der Transactions.csv
     */
    class TransactionParser {
        /**
         * One cursor per file: transactions, transaction security rows, transaction VAT rows,
         * lines and line VAT rows.
         */
        Iterator transaction_iterator;
        Iterator transactionSec_iterator;
        Iterator container_iterator;
        Iterator item_iterator;
        Iterator itemPrice_iterator;

        /**
         * Current rows of the cursors above; each holds the first row not yet consumed.
         */
        Lines currentItem = null;
        TransactionVat currentContainer = null;
        Transactions currentTransaction = null;
        TransactionsSecurity currentTransactionSecurity = null;
        LinesVat currentPrice = null;

        /**
         * Sums of negative line prices in cents for the current transaction, per VAT slot; the
         * index is the mapped slot minus one, so slots run from 1 to 6 and any other slot throws
         * ArrayIndexOutOfBoundsException.
         */
        long[] negativUmsatz = new long[6];
        /**
         * Sums of third-party line prices in cents for the current transaction, indexed like
         * negativUmsatz.
         */
        long[] agenturUmsatz = new long[6];

        BufferedReader reader = null;
        BufferedReader reader_vat = null;
        BufferedReader reader_tr = null;
        BufferedReader reader_sec = null;
        BufferedReader reader_trVat = null;

        /**
         * Opens all five files and reads the first row of each.
         */
        TransactionParser(String baseDir) {
            item_iterator = makeIterator(baseDir, "lines.csv", Lines.class);
            if (item_iterator.hasNext())
                currentItem = (Lines) item_iterator.next();

            itemPrice_iterator = makeIterator(baseDir, "lines_vat.csv", LinesVat.class);
            if (itemPrice_iterator.hasNext())
                currentPrice = (LinesVat) itemPrice_iterator.next();

            transaction_iterator = makeIterator(baseDir, "transactions.csv", Transactions.class);
            if (transaction_iterator.hasNext())
                currentTransaction = (Transactions) transaction_iterator.next();

            transactionSec_iterator = makeIterator(baseDir, "transactions_security.csv", TransactionsSecurity.class);
            if (transactionSec_iterator.hasNext())
                currentTransactionSecurity = (TransactionsSecurity) transactionSec_iterator.next();

            container_iterator = makeIterator(baseDir, "transactions_vat.csv", TransactionVat.class);
            if (container_iterator.hasNext())
                currentContainer = (TransactionVat) container_iterator.next();
        }

        /**
         * Diese Methode startet den Parsevorgang
         */
        public void parse() {
            // Holds the matched security row for the current transaction, or null when the
            // transaction is skipped.
            TransactionsSecurity transactionSecurity = null;
            NextCurrentTransaction nextThread = null;

            do {
                try {
                    // Copied before the prefetch thread starts, because that thread replaces
                    // currentTransaction at the same time.
                    Transactions workingTransaction = currentTransaction;
                    nextThread = new NextCurrentTransaction();
                    nextThread.start();
    
                    // The default element name, replaced by the lowercased request type of the
                    // security row when it is not empty.
                    String tag = "transaction";
                    transactionSecurity = null;
    
                    // Only transactions of type "Beleg", in any case, with a sequence number other
                    // than "0" are looked up. Each call that misses moves the security cursor one
                    // row on, and the loop repeats until a match or until the cursor stops moving
                    // at the end of the file. With security rows 5, 6, 7 and transaction 7, two
                    // misses consume 5 and 6 and the third call returns 7.
                    if ((workingTransaction.getType().equalsIgnoreCase("Beleg")) && !workingTransaction.getSequence_number().equals("0")) {
                        TransactionsSecurity last;
                        do {
                            last = currentTransactionSecurity;
                            transactionSecurity = parseTransactionSecurity(workingTransaction.getSequence_number(),
                            workingTransaction.getCash_point_closing_number(), workingTransaction.getECR_id());
                        } while (transactionSecurity == null && last != currentTransactionSecurity);
                    }
                    // Belege ohne Sicherheitsdaten werden wie sonstige Belege übersprungen
                    if (transactionSecurity != null) {
    
                        // For example, a request type of "Storno" becomes the element name
                        // "storno".
                        String request_type = transactionSecurity.getRequest_type();
                        if (!request_type.isEmpty())
                            tag = request_type.toLowerCase();
    
                        startElement("", "", tag);
    
                        //ACHTUNG: endElement
                        content = DateTime.getJOSTime(workingTransaction.getTimestamp_end());
                        endElement("", "", "time");
                        content = DateTime.getJOSDate(workingTransaction.getTimestamp_end());
    
                        endElement("", "", "date");
    
                        content = transactionSecurity.getTP_id();
                        endElement("", "", "tpId");
                        // The tp id is stored after endElement has read content, so the field
                        // keeps the value just emitted.
                        tim_tp_id = content;
    
                        content = transactionSecurity.getTP_id_no();
                        endElement("", "", "tpIdNo");
                        tim_tp_id_no = content;
    
                        // The operator field value "id", in any case, selects the user id; any
                        // other value selects the user name.
                        if (transactionSecurity.getOperator_field().equalsIgnoreCase("id"))
                            content = workingTransaction.getUser_id();
                        else
                            content = workingTransaction.getUser_name();
                        endElement("", "", "operatorId");
                        // The currency element always carries this fixed string, whatever the row
                        // data.
                        content = "978";
                        endElement("", "", "currency");
    
                        content = transactionSecurity.getTIM_hash_transaction_items();
                        endElement("", "", "hashTransactionItems");
    
                        content = transactionSecurity.getTIM_signature();
                        endElement("", "", "sig");
    
                        content = transactionSecurity.getTIM_seq_no_transaction();
                        endElement("", "", "seqNoTransaction");
    
                        // Items must come before containers: parseItem fills the per-slot sums
                        // that parseContainer reads.
                        parseItem(workingTransaction.getSequence_number(), workingTransaction.getCash_point_closing_number(),
                        workingTransaction.getECR_id());
    
                        parseContainer(workingTransaction.getSequence_number(), workingTransaction.getCash_point_closing_number(),
                        workingTransaction.getECR_id());
    
                        endElement("", "", tag);
    
                    } else { //Sonstige Belege: zugehörige Zeilen überspringen
    
                        // For skipped transactions the rows of the child files are consumed so
                        // their cursors stay aligned with later transactions. This loop compares
                        // only the sequence number and leaves the last row current at the end of
                        // lines.csv.
                        while(currentItem != null && workingTransaction.getSequence_number().equals(currentItem.getSequence_number()) && item_iterator.hasNext()){
                            currentItem = (Lines) item_iterator.next();
                        }
    
                        // Skips this transaction's VAT container rows using all three keys; at the
                        // end of the file the last row stays current.
                        while( workingTransaction.getCash_point_closing_number().equals(currentContainer.getCash_point_closing_number())
                                && workingTransaction.getECR_id().equals(currentContainer.getECR_id())
                                && workingTransaction.getSequence_number().equals(currentContainer.getSequence_number())
                        ){
                            if (container_iterator.hasNext())
                                currentContainer = (TransactionVat) container_iterator.next();
                            else{
                                break;
                            }
                        }
    
                        // Skips this transaction's line VAT rows using the same three keys.
                        while( currentPrice != null && workingTransaction.getCash_point_closing_number().equals(currentPrice.getCash_point_closing_number())
                                && workingTransaction.getECR_id().equals(currentPrice.getECR_id())
                                && workingTransaction.getSequence_number().equals(currentPrice.getSequence_number())
                        ){
                            if (itemPrice_iterator.hasNext())
                                currentPrice = (LinesVat) itemPrice_iterator.next();
                            else{
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception is logged and the loop continues; the child cursors may then
                    // stop partway through the failed transaction's rows.
                    Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                }

                try {
                    // The join must come before the while condition, which reads
                    // currentTransaction as written by the thread.
                    nextThread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            } while (currentTransaction != null);
        }

        /**
         * Diese Methode holt die Transaktionsdaten
         */
        class NextCurrentTransaction extends Thread {

            /**
             * Advances the transaction cursor, or sets null at the end of the file so parse stops.
             */
            public void run() {
                if (transaction_iterator.hasNext())
                    currentTransaction = (Transactions) transaction_iterator.next();
                else
                    currentTransaction = null;
            }

        }

        /**
         * Diese Methode holt die Transaktionssicherheitsdaten
         * @param sequence_number Transaktionsnummer
         * @param cash_point_closing_number ECR Nummer
         * @param ecr_id Seriennummer
         * @return Passende Sicherheitsdaten oder null
         */
        TransactionsSecurity parseTransactionSecurity(String sequence_number, String cash_point_closing_number, String ecr_id) {

            // Compares only the current security row against all three keys, and does not search
            // further.
            TransactionsSecurity transactionSecurity = null;

            //ACHTUNG: endElement
            if (cash_point_closing_number.equals(currentTransactionSecurity.getCash_point_closing_number()) && ecr_id.equals(currentTransactionSecurity.getECR_id()) && sequence_number.equals(currentTransactionSecurity.getSequence_number())) {

                // On a match, tpId, tpIdNo, hashTransactionItems, sig and seqNoTransaction are
                // issued here, before parse opens the transaction element, and parse issues the
                // same values again inside it.
                transactionSecurity = currentTransactionSecurity;

                //ACHTUNG: endElement
                content = currentTransactionSecurity.getTP_id();
                endElement("", "", "tpId");
                tim_tp_id = content;

                //ACHTUNG: endElement
                content = currentTransactionSecurity.getTP_id_no();
                endElement("", "", "tpIdNo");
                tim_tp_id_no = content;

                //ACHTUNG: endElement
                content = currentTransactionSecurity.getTIM_hash_transaction_items();
                endElement("", "", "hashTransactionItems");

                //ACHTUNG: endElement
                content = currentTransactionSecurity.getTIM_signature();
                endElement("", "", "sig");

                //ACHTUNG: endElement
                content = currentTransactionSecurity.getTIM_seq_no_transaction();
                endElement("", "", "seqNoTransaction");

                // Both branches move the cursor one row on unless the file is at its end, which is
                // what lets the caller's retry loop end.
                if (transactionSec_iterator.hasNext()) {
                    currentTransactionSecurity = (TransactionsSecurity) transactionSec_iterator.next();
                }
            } else {
                if (transactionSec_iterator.hasNext()) {
                    currentTransactionSecurity = (TransactionsSecurity) transactionSec_iterator.next();
                }
            }

            //TODO: weshalb ist das hier?
            try {
                // Reads and discards one line of the monitored input stream for each lookup; an
                // IOException is logged and the lookup result is still returned.
                progressStream.readLine();
            } catch (IOException ex) {
                Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

            // null means the current security row did not match; the caller decides whether to try
            // again.
            return transactionSecurity;
        }
        
        /**
         * Diese Methode holt die Vatabschnitte des Belegs
         * @param seqNoTransaction LauSignatur
         * @param cash_point_closing_number ECR Nummer
         * @param serial_number Seriennummer
         */
        void parseContainer(String seqNoTransaction, String cash_point_closing_number, String serial_number) {

            String container;

            // Consumes transactions_vat rows while all three keys match this transaction.
            while (cash_point_closing_number.equals(currentContainer.getCash_point_closing_number())
                    && serial_number.equals(currentContainer.getECR_id())
                    && seqNoTransaction.equals(currentContainer.getSequence_number())) {

                // The row's VAT id is mapped to a slot number used both in the element name and as
                // the index into the per-slot sums.
                Integer idTIM = mapTaxonomieIdtoTIM(Integer.parseInt(currentContainer.getVat_id()),cash_point_closing_number,serial_number);

                // A container is emitted when its slot had negative line prices or its gross
                // amount is not zero in cents; for example, an amount of 0 with negativUmsatz[1]
                // at -500 still emits containerVat2.
                if ((negativUmsatz[idTIM-1] < 0)             || !Currency.curEuroToCent(currentContainer.getInc_vat()).toString().equals("0")) {
                    container = "containerVat" + idTIM.toString();
                    startElement("", "", container);
                        //ACHTUNG: endElement
                        turnover = Currency.curEuroToCent(currentContainer.getInc_vat()).toString();

                        //ACHTUNG: endElement
                        vatRate = getTaxonomieUSS(Integer.parseInt(currentContainer.getVat_id()), cash_point_closing_number, serial_number, vatDefinitions);

                        //ACHTUNG: endElement
                        vat = Currency.curEuroToCent(currentContainer.getVat()).toString();

                        // turnoverthird is assigned only when this slot has a non-zero third-party
                        // sum.
                        if (agenturUmsatz[idTIM-1] != 0)
                            turnoverthird = Long.toString(agenturUmsatz[idTIM-1]);
                    endElement("", "", container);
                    // The negative sum is emitted with its sign flipped, so -500 becomes "500".
                    if(negativUmsatz[idTIM-1] < 0) {
                        Long amount = negativUmsatz[idTIM-1] * -1;
                        //ACHTUNG: endElement
                        content = amount.toString();
                        endElement("", "", "turnoverNeg");
                    }
                    // The third-party sum is emitted as it is, with its sign unchanged.
                    if(agenturUmsatz[idTIM-1] != 0) {
                        Long amount = agenturUmsatz[idTIM-1];
                        //ACHTUNG: endElement
                        content = amount.toString();
                        endElement("", "", "thirdParty");
                    }
                }

                // At the end of the file the last row stays current and the loop stops.
                if (container_iterator.hasNext())
                    currentContainer = (TransactionVat) container_iterator.next();
                else {
                    break;
                }
            }
        }

        /**
         * Diese Methode parsed die Items eines Belegs
         * @param seqNoTransaction Belegnummer
         * @param cash_point_closing_number ECR Nummer
         * @param serial_number Seriennummer
         */
        void parseItem(String seqNoTransaction, String cash_point_closing_number, String serial_number) {

            NextCurrentItem nextThread = null;

            // itemList is always opened and closed, even when the transaction has no line rows.
            startElement("", "", "itemList");
            // The per-slot sums are reset to zero only when the current line row belongs to this
            // transaction.
            if (cash_point_closing_number.equals(currentItem.getCash_point_closing_number())
                    && serial_number.equals(currentItem.getECR_id())
                    && seqNoTransaction.equals(currentItem.getSequence_number())) {

                for (int i = 0; i < 6; i++) {
                    negativUmsatz[i] = 0L;
                    agenturUmsatz[i] = 0L;
                }

                while (cash_point_closing_number.equals(currentItem.getCash_point_closing_number())
                        && serial_number.equals(currentItem.getECR_id())
                        && seqNoTransaction.equals(currentItem.getSequence_number())) {
                    try {
                        // Copied before the prefetch thread starts, because that thread replaces
                        // currentItem.
                        Lines workingItem = currentItem;
                        nextThread = new NextCurrentItem();
                        nextThread.start();

                        // Non-cancelled lines emit an item; cancelled lines still go through
                        // parseItemPrice, so their line VAT rows are consumed and their price
                        // elements are issued outside any item.
                        if (workingItem.getStorno() == false) {

                            startElement("", "", "item");
                                // The quantity is passed through Basic.checkQnt before it is
                                // stored.
                                content = Basic.checkQnt(workingItem.getItem_quantity());
                                endElement("", "", "qnt");

                                content = workingItem.getItem_quantity_measure();
                                endElement("", "", "unit");

                                content = workingItem.getText();
                                endElement("", "", "name");

                                // A purchaser agency id other than "0" adds a thirdParty marker,
                                // issued without changing content.
                                if (!workingItem.getPurchacer_agency_id().equals("0"))
                                    endElement("", "", "thirdParty");

                                // A bc type of "Rabatt", in any case, marks the item with
                                // discountSurcharge.
                                if ((workingItem.getBc_type().equalsIgnoreCase("Rabatt")))
                                    endElement("", "", "discountSurcharge");

                                // Price rows are matched to this line by its line number as well
                                // as the transaction keys.
                                parseItemPrice(workingItem.getLine_number(), workingItem.getSequence_number(), workingItem.getCash_point_closing_number(), workingItem.getECR_id());

                            endElement("", "", "item");

                        } else { //Storniertes Item: nur Preise verarbeiten

                            parseItemPrice(workingItem.getLine_number(), workingItem.getSequence_number(), workingItem.getCash_point_closing_number(), workingItem.getECR_id());
                        }

                        try {
                            // The join must come before reading currentItem, both for the null
                            // test below and for the loop condition.
                            nextThread.join();
                        } catch (InterruptedException ex) {
                            Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        // null means lines.csv is used up, so the loop stops before the key
                        // comparison could dereference it.
                        if (currentItem == null)
                            break;
                    } catch (Exception e) {
                        Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
                endElement("", "", "itemList");
            } else {
                endElement("", "", "itemList");
            }
        }

        /**
         * Diese Methode holt das nächste Item
         */
        class NextCurrentItem extends Thread {

            /**
             * Advances the line cursor, or sets null at the end of the file.
             */
            public void run() {
                if (item_iterator.hasNext())
                    currentItem = (Lines) item_iterator.next();
                else
                    currentItem = null;
            }
        }

        /**
         * Diese Methode parsed die Iteminformationen
         * @param line_number Belegnummer
         * @param seqNoTransaction Sicherheitsnummer
         * @param cash_point_closing_number ECR Nummer
         * @param serial_number Seriennummer
         */
        void parseItemPrice(String line_number, String seqNoTransaction, String cash_point_closing_number, String serial_number) {
            String priceElement;
            NextItemPrice nextThread = null;

            // Consumes lines_vat rows while all four keys match this line.
            while (cash_point_closing_number.equals(currentPrice.getCash_point_closing_number())
                    && serial_number.equals(currentPrice.getECR_id())
                    && seqNoTransaction.equals(currentPrice.getSequence_number())
                    && line_number.equals(currentPrice.getLine_number())) {
                
                // Copied before the prefetch thread replaces currentPrice.
                LinesVat workingPrice = currentPrice;
                nextThread = new NextItemPrice();
                nextThread.start();

                // The VAT id is mapped to a slot from 1 to 6 that names the price element and
                // indexes the sums.
                Integer id = mapTaxonomieIdtoTIM(Integer.parseInt(workingPrice.getVAT_id()),cash_point_closing_number,serial_number);

                priceElement = "price" + id.toString();

                // content is set before the element opens, so the price value is ready when
                // endElement reads it.
                Long tn = Currency.curEuroToCent(workingPrice.getINC_vat());
                content = tn.toString();
                // Zero prices emit no element, but their row is still consumed.
                if(tn != 0L) {
                    startElement("", "", priceElement);
                    if (tn < 0) {
                        // Negative prices add up per slot: prices of -200 and -300 in slot 1 give
                        // negativUmsatz[0] = -500.
                        negativUmsatz[id-1] = negativUmsatz[id-1] + tn;
                    }
                    // inItem and Item.thirdParty are state not declared in this class; a price
                    // counts as third-party turnover only when both are true.
                    if (inItem && Item.thirdParty) {
                        agenturUmsatz[id-1] = agenturUmsatz[id-1] + tn;
                    }
                    endElement("", "", priceElement);
                }

                try {
                    nextThread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(CSVHandler.class.getName()).log(Level.SEVERE, null, ex);
                }

                // null means lines_vat.csv is used up, so the loop stops before the key comparison
                // could dereference it.
                if (currentPrice == null)
                    break;
            }
        }

        /**
         * Advances the line VAT cursor, or sets null at the end of the file.
         */
        class NextItemPrice extends Thread {
            public void run() {
                if (itemPrice_iterator.hasNext())
                    currentPrice = (LinesVat) itemPrice_iterator.next();
                else {
                    currentPrice = null;
                }
            }
        }
    }
    
    /**
     * Diese Methode kann Steuervariablen auslesen
     * @param id Intern definierter ID
     * @param cash_point_closing_number ECR Nummer
     * @param serial_number Seriennummer
     * @param subVatDefinitions Map von Steuersätzen
     * @return MwSt-Satz in Cent
     */
    String getTaxonomieUSS(Integer id, String cash_point_closing_number, String serial_number, List<VatDefinition> subVatDefinitions){
        // A linear search returns the first row matching id, closing number and ECR id, formatted
        // by Basic.doubleToPrice. It returns "0" for a null percentage and "" for a null list or
        // when no row matches.
        if (subVatDefinitions != null) {
            for (VatDefinition vatDefinition : subVatDefinitions) {
                if (Objects.equals(vatDefinition.getId(), id) && vatDefinition.getCash_point_closing_number().equals(cash_point_closing_number) && vatDefinition.getEcr_id().equals(serial_number)) {
                    Double v = vatDefinition.getPercentage();
                    if (v == null)
                        return "0";
                    return Basic.doubleToPrice(v);
                }
            }
        }
        return "";
    }
    
    
    /**
     * Diese Methode mapped die TIM interne ID auf die USS Taxonomie
     * @param id Intern vergebene ID
     * @param cash_point_closing_number Ecrnummer
     * @param serial_number Seriennummer
     * @return USS Taxonomie
     */
    Integer mapTaxonomieIdtoTIM(Integer id, String cash_point_closing_number, String serial_number){
    
        // The first mapping row matching id, closing number and ECR id gives the slot; a null
        // list, an empty list and no match all fall back to Basic.changeBasicTaxId.
        if (securityVatDefinitions != null ) {
            if (!securityVatDefinitions.isEmpty()) {
                for (SecurityVatDefinition securityVatDefinition : securityVatDefinitions) {
                    if (Objects.equals(securityVatDefinition.id, id) && securityVatDefinition.cash_point_closing_number.equals(cash_point_closing_number) && securityVatDefinition.getEcr_id().equals(serial_number))
                        return securityVatDefinition.getMappingId();
                }
            }
            return Basic.changeBasicTaxId(id);
        }
        return Basic.changeBasicTaxId(id);
    }

    /**
     * Diese Inner Class implementiert ein Steuersatzobjekt
     */
    private class VatDefinition {
        /**
         * The id is parsed with Integer.decode, which also reads hex and octal forms, so "010"
         * becomes 8.
         */
        Integer id;
        Double percentage;
        String cash_point_closing_number;
        String ecr_id;

        VatDefinition(String id, String percantage, String cash_point_closing_number, String ecr_id) {
            this.id = Integer.decode(id);
            // Double.parseDouble needs a dot as decimal separator; "19,0" throws
            // NumberFormatException.
            this.percentage = Double.parseDouble(percantage);
            this.cash_point_closing_number = cash_point_closing_number;
            this.ecr_id = ecr_id;
        }

        public Integer getId() {
            return id;
        }

        public Double getPercentage() {
            return percentage;
        }

        public String getCash_point_closing_number() {
            return cash_point_closing_number;
        }

        public String getEcr_id() {
            return ecr_id;
        }
    }

    /**
     * Diese Methode holt sich die Liste von Steuersätzen
     */
    private void parseVats(){
        // A new list per call holds one definition per row; a parse error is not caught here and
        // leaves parse with the exception.
        vatDefinitions = new ArrayList<>();
        Iterator iterator = makeIterator(csvDir, "vat.csv", Vats.class);

        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                Vats line = (Vats) iterator.next();
                vatDefinitions.add(new VatDefinition(line.getId(), line.getPercentage(), line.getCash_point_closing_number(), line.getECR_id()));
            }
        }
    }

    /**
     * Diese Innerclass bildet den internen Sicherheitssteuersatz
     */
    private class SecurityVatDefinition {
        Integer id;
        Integer mapping_id;
        String cash_point_closing_number;
        String ecr_id;

        SecurityVatDefinition(String id, String mapping_id, String cash_point_closing_number, String ecr_id) {
            // Both ids are parsed with Integer.decode, so "0x1" and "1" both give 1.
            this.id = Integer.decode(id);
            this.mapping_id = Integer.decode(mapping_id);
            this.cash_point_closing_number = cash_point_closing_number;
            this.ecr_id = ecr_id;
        }

        public Integer getId() {
            return id;
        }

        public Integer getMappingId() {
            return mapping_id;
        }

        public String getCash_point_closing_number() {
            return cash_point_closing_number;
        }

        public String getEcr_id() {
            return ecr_id;
        }
    }

    /**
     * Diese Methode parsed die Sicherheitssteuersätze
     */
    private void parseSecurityVats(){
      // The list is created before the try, so a read or parse error silently keeps the rows added
      // so far, possibly none.
      securityVatDefinitions = new ArrayList<>();
      try {
          Iterator iterator = makeIterator(csvDir, "security_vat.csv", SecurityVat.class);

          if (iterator.hasNext()) {
              while (iterator.hasNext()) {
                  SecurityVat line = (SecurityVat) iterator.next();
                  securityVatDefinitions.add(new SecurityVatDefinition(line.getVatId(), line.getMappingId(), line.getCash_point_closing_number(), line.getECR_id()));
              }
          }
      } catch (Exception e) {
          //Nicht gesetzt
      }
    }
}
