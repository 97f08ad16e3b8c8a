/*
 * Starts verification of one input file per call to verifyFile_task. It waits while InProgress
 * reports more than 3 entries, then picks a worker from a "[csv]" prefix or an xml or json
 * extension and starts it on a daemon thread. Each worker reads through a MonitoredInputStream
 * that reports to gui.vProgressInfo, parses into the single shared SAXHandler, then shows the
 * results and prints the transaction and TIM lists. When gui.vProgressInfo.setFinished returns
 * true, the worker analyses the transactions, shows the first TIM on the JavaFX thread and calls
 * gui.endVerify. Workers read the item and gui fields, which verifyFile_task sets before starting
 * them.
 */
package DorteZo;

import DortaTix.FileHandler;
import DortaTix.GUIcontrol;
import DortaTix.InProgress;
import DortaTix.MonitoredInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tables.TransactionList;

/**
 *
 * Steuert das Einlesen des jeweiligen zu verifizieren Files
 * ein Handler lädt die verschiedenen parser (XML, CSV, JSON) 
 */
public class VerifyStarter {
//verschiedene Ansichten nach der Verarbeitung
    public static interface ShowFileVerifyResult {
        /**
         * Callback that receives the SAXHandler holding a file's results.
         */
        public void update(SAXHandler result);
    }

    /**
     * One handler serves every file started from this instance. Each worker sets its fileName and
     * TIM list and reads its transaction list, so files parsed at the same time share this object.
     */
    public SAXHandler handler = new SAXHandler();
    private int laufendeTh = 0;
    String item;
    GUIcontrol gui;
   
    /**
     * leitet das einzelne File zum Parsen weiter.
     */
    public void verifyFile_task(String item,GUIcontrol gui) throws ParserConfigurationException, SAXException, IOException {
        // item and gui are stored on the instance because the workers read these fields when they
        // run, not values passed to their constructors.
        this.item = item;
        this.gui = gui;
        
        //nächstes File erst umwandeln, wenn höchstens 3 Files in Bearbeitung sind
        while (InProgress.getSize() > 3)
            try {
                // Polls every 10 ms until InProgress holds at most 3 entries, blocking the calling
                // thread meanwhile; an interrupt is logged and the loop keeps waiting.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        
        //CSV Files erkennen
        if (item.startsWith("[csv]")) {
            // The "[csv]" prefix sends the item to the CSV worker before any extension is
            // examined.
            Thread th = new Thread(new taskVerifyCSV(item));
            // Daemon threads do not keep the JVM running once the application's other threads have
            // ended.
            th.setDaemon(true);
            th.start();
        } else {
            // The extension is the text after the last dot, compared in lower case, so
            // "report.XML" goes to the XML worker. For an item without a dot, lastIndexOf gives -1
            // and the whole string is tested. Any extension other than xml or json starts no
            // worker.
            String ext = item.substring(item.lastIndexOf('.')+1);
        
            switch (ext.toLowerCase()) {
                case "xml":
                    // Runs the single taskVerifyFile instance created with this object; as a
                    // FutureTask, its call body runs at most once per VerifyStarter.
                    Thread th = new Thread(taskVerifyFile);
                    th.setDaemon(true);
                    th.start();
                    break;
                case "json":
                    th = new Thread(new taskVerifyJSON(item));
                    th.setDaemon(true);
                    th.start();
                    break;
            }
        
        }
        
    }
    //Verifizierung einer XML Datei

    Task<SAXHandler> taskVerifyFile = new Task<SAXHandler>() {
        // Parses the XML item with SAX into the shared handler, shows its results, and finishes
        // verification if this was the last outstanding file; it returns the handler whether or
        // not parsing failed.
        @Override
        protected SAXHandler call() throws Exception {
            
            laufendeTh++;
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // externe Entities nicht auflösen
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            SAXParser parser = parserFactory.newSAXParser();
            
            // The file name is set before parsing so the handler's results are labelled with this
            // item.
            handler.parseResults.fileName = item;
            
            
            try {    
            MonitoredInputStream mis = 
                       new MonitoredInputStream(
                               new FileInputStream(item), item, 256*1024);
            
            mis.addChangeListener(gui.vProgressInfo);
            
            // The handler is given the same timList that printTIMList prints after each file.
            handler.setTIMList(gui.transactionTabs.timList);
            
                parser.parse(mis, handler);
                
                 //das aktuelle File wurde "erzeugt" und kann angezeigt werden
                 
                gui.verifyFiles.showVerifyResult(handler);
                
                // The list is tagged with the item path before printing so its source can be
                // shown.
                TransactionList transactionList = handler.getTransactionList();
                transactionList.setSource(item);
                gui.transactionTabs.printTransactionList(transactionList);
                gui.transactionTabs.printTIMList(gui.transactionTabs.timList);
            }  catch(Exception e) {
                // Any failure, from parsing or from display, is logged and the handler is passed
                // to InProgress.stopp. Control then still reaches the finish check, so a failed
                // file counts toward completion.
                Logger.getLogger(VerifyStarter.class.getName()).log(Level.SEVERE, null, e);
                InProgress.stopp(handler);
                if (e.getCause() instanceof BreakParsingException) {
                    
                }
            }
            
           //probiere die Verifizierung des Files zu beenden
            if (gui.vProgressInfo.setFinished(item)) {
          
                // alle Files des VII wurden verifiziert ==> die TIM Liste und die Transaktionen können analysiert und angezeigt werden
                gui.transactionTabs.analyseTransactions();
                // showFirstTIM is posted to the JavaFX Application Thread with Platform.runLater
                // because this code runs on a worker thread; analyseTransactions before it runs
                // directly on the worker.
                Platform.runLater(() ->
                   gui.transactionTabs.showFirstTIM());
                
                gui.endVerify();
            }
            laufendeTh--;
            
            return handler;
        }
        
        
    };

    /**
     * Checked exceptions with no fields or message; the workers only test whether a caught
     * exception's cause is a BreakParsingException.
     */
    public static class VerifyException extends Exception {}
    public static class BreakParsingException extends Exception
    {}


    // das Verifizierung eines JSON Files starten
    class taskVerifyJSON extends Thread {

        /**
         * The argument is not kept; run uses the item field of the enclosing instance, which
         * verifyFile_task sets.
         */
        private taskVerifyJSON(String item) {
        }

        @Override
        public void run() {
            laufendeTh++;
            handler.parseResults.fileName = item;
            handler.setTIMList(gui.transactionTabs.timList);
            MonitoredInputStream mis = null;
            
            try {
            mis = 
                       new MonitoredInputStream(
                               new FileInputStream(item), item, 256*1024);
            
            mis.addChangeListener(gui.vProgressInfo);
            }
            catch ( FileNotFoundException ex) {
                // If the file cannot be opened, the error is logged and mis is still null when it
                // is passed to JOSHandler.parse below.
                Logger.getLogger(VerifyStarter.class.getName()).log(Level.SEVERE, null, ex);
            }                
            
            try {
                // From here the sequence matches the XML task: parse into the shared handler, show
                // the results, print the lists, then try to finish.
                JOSHandler jos = new JOSHandler();
                jos.parse(mis,handler);
                
                 //das aktuelle File wurde "erzeugt" und kann angezeigt werden
                gui.verifyFiles.showVerifyResult(handler);

                TransactionList transactionList = handler.getTransactionList();
                transactionList.setSource(item);
                gui.transactionTabs.printTransactionList(transactionList);
                gui.transactionTabs.printTIMList(gui.transactionTabs.timList);
                
            }  catch(Exception e) {
            Logger.getLogger(VerifyStarter.class.getName()).log(Level.SEVERE, null, e);
            InProgress.stopp(handler);
                if (e.getCause() instanceof BreakParsingException) {
                    
                }
            }
            
           //probiere die Verifizierung des Files zu beenden
            if (gui.vProgressInfo.setFinished(item)) {
                //alle Files des VII wurden verifiziert ==> die TIM Liste und die Transaktionen können analysiert und angezeigt werden
                gui.transactionTabs.analyseTransactions();
                Platform.runLater(() ->
                    gui.transactionTabs.showFirstTIM());
                gui.endVerify();
            }

            laufendeTh--;

        }
        
    }
    
    
    // das Verifizierung eines CSV Files starten
        class taskVerifyCSV extends Thread {

        /**
         * As in the JSON worker, the argument is not kept, and run reads item from the enclosing
         * instance.
         */
        private taskVerifyCSV(String item) {
        }

        @Override
        public void run() {
            laufendeTh++;
            handler.parseResults.fileName = item;
            handler.setTIMList(gui.transactionTabs.timList);
            MonitoredInputStream mis = null;
            // A "[csv]" item is mapped by FileHandler.getMainFile to the path that is opened and
            // later passed to setFinished. The raw item is still used for fileName and the
            // transaction list source.
            String misItem = FileHandler.getMainFile(item);
            
            try {
            mis = 
                       new MonitoredInputStream(
                               new FileInputStream(misItem), misItem, 256*1024);
            
            mis.addChangeListener(gui.vProgressInfo);
            }
            catch ( FileNotFoundException ex) {
                Logger.getLogger(VerifyStarter.class.getName()).log(Level.SEVERE, null, ex);
            }                
            
            try {
                CSVHandler csv = new CSVHandler();
                csv.parse(mis,handler);
                
                 //das aktuelle File wurde "erzeugt" und kann angezeigt werden
                gui.verifyFiles.showVerifyResult(handler);

                TransactionList transactionList = handler.getTransactionList();
                transactionList.setSource(item);
                gui.transactionTabs.printTransactionList(transactionList);
                gui.transactionTabs.printTIMList(gui.transactionTabs.timList);
            }  catch(Exception e) {
            Logger.getLogger(VerifyStarter.class.getName()).log(Level.SEVERE, null, e);
            InProgress.stopp(handler);
                if (e.getCause() instanceof BreakParsingException) {
                    
                }
            }
            
           //probiere die Verifizierung des Files zu beenden
            if (gui.vProgressInfo.setFinished(FileHandler.getMainFile(item))) {
                //alle Files des VII wurden verifiziert ==> die TIM Liste und die Transaktionen können analysiert und angezeigt werden
                gui.transactionTabs.analyseTransactions();
                Platform.runLater(() ->
                    gui.transactionTabs.showFirstTIM());
                gui.endVerify();
            }

            laufendeTh--;

        }
        
    }
    
    
    
    
}
