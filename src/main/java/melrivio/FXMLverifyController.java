/*
 * Controls the main window. initialize wires the FXML controls into helper objects for the file
 * list, progress, result text and transaction tables, hands them to GUIcontrol, and the button
 * handlers then act on these helpers. Opening or adding files goes through FileHandler, so a
 * chosen zip shows up as a "[csv]" directory item. Verification registers a progress task for each
 * checked item on the FX thread, then runs the items one after another on a single daemon thread.
 * Filter, export, print, charts and reset all work on the shared TransactionTabs.
 */
package melrivio;

import DortaTix.Charts;
import DortaTix.FileHandler;
import DortaTix.GUIcontrol;
import DortaTix.SelectList;
import DortaTix.TransactionTabs;
import DortaTix.VerifyProgressInfo;
import DortaTix.VerifyResultInfo;

import DorteZo.VerifyStarter;

import exporter.CSVexport;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import org.controlsfx.control.CheckListView;

/**
 * Steuerung des Hauptfensters (FXMLverify.fxml)
 */
public class FXMLverifyController implements Initializable {

    @FXML private GridPane dataPane;
    @FXML private CheckListView<String> cv;
    @FXML private Button openB;
    @FXML private Button addB;
    @FXML private Button allB;
    @FXML private Button invB;
    @FXML private Button verB;
    @FXML private Button resetB;
    @FXML private Button chart1;
    @FXML private ProgressIndicator progress;
    @FXML private Pane inProgress;
    @FXML private TextArea vInfo;
    @FXML private TableView tabTIM;
    @FXML private TableColumn colTPID;
    @FXML private TableColumn colNr;
    @FXML private TableView tabTransaction;
    @FXML private TableColumn colTyp;
    @FXML private TableColumn colSeq;
    @FXML private TableColumn colDatum;
    @FXML private TableColumn colZeit;
    @FXML private TableColumn colBediener;
    @FXML private TableColumn colVerification;
    @FXML private WebView transactionShow;
    @FXML private Pane trFilterPanel;
    @FXML private CheckBox fTransactions;
    @FXML private CheckBox fReports;
    @FXML private CheckBox fError;
    @FXML private CheckBox fOk;
    @FXML private CheckBox fMissed;
    @FXML private CheckBox fDoppelt;
    @FXML private CheckBox fDate;
    @FXML private DatePicker ftStartZeit;
    @FXML private DatePicker ftEndZeit;
    @FXML private GridPane gridCSV;

    private SelectList verifyFiles;
    private VerifyProgressInfo vProgressInfo;
    private VerifyResultInfo vResultInfo;
    private GUIcontrol gui;
    private TransactionTabs transactionTabs;

    /**
     * The helpers must exist before setVerElements receives them, and transactionTabs needs gui at
     * construction, so the order of these steps matters.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        verifyFiles = new SelectList(cv);
        vProgressInfo = new VerifyProgressInfo(progress, inProgress);
        vResultInfo = new VerifyResultInfo(vInfo);
        gui = new GUIcontrol();
        transactionTabs = new TransactionTabs(tabTIM, colTPID, colNr, tabTransaction, colTyp, colSeq,
                colDatum, colZeit, colBediener, colVerification, transactionShow, trFilterPanel, gui);
        gui.setVerElements(dataPane, cv, openB, addB, allB, invB, verB, resetB, chart1, verifyFiles,
                vProgressInfo, transactionTabs, vResultInfo, gridCSV, ftStartZeit, ftEndZeit);

        // Selecting a TIM row fills the transaction table for that TIM and passes its statistics
        // to gui; the null check skips the event fired when the selection is cleared.
        tabTIM.getSelectionModel().selectedItemProperty().addListener((o, alt, neu) -> {
            if (neu != null) {
                transactionTabs.showSelectTim();
                gui.setDataTime(transactionTabs.getStatistikData());
            }
        });
        tabTransaction.getSelectionModel().selectedItemProperty().addListener((o, alt, neu) -> {
            if (neu != null) {
                transactionTabs.showSelectedTransaction();
            }
        });
    }

    private List<File> chooseFiles() {
        FileChooser fc = new FileChooser();
        fc.setTitle("Exportdateien wählen");
        fc.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("INSIKA / DSFinV-K Export", "*.xml", "*.json", "*.zip"),
                new FileChooser.ExtensionFilter("Alle Dateien", "*.*"));
        // showOpenMultipleDialog returns null when the dialog is cancelled; null is passed on, so
        // the handlers leave the current list untouched.
        List<File> files = fc.showOpenMultipleDialog(cv.getScene().getWindow());
        return files == null ? null : FileHandler.getFileList(files);
    }

    @FXML
    private void handleOpen(ActionEvent event) {
        List<File> files = chooseFiles();
        if (files != null) {
            // handleAdd differs only in calling addFileList where this calls setFileList.
            verifyFiles.setFileList(files);
        }
    }

    @FXML
    private void handleAdd(ActionEvent event) {
        List<File> files = chooseFiles();
        if (files != null) {
            verifyFiles.addFileList(files);
        }
    }

    @FXML
    private void handleAll(ActionEvent event) {
        verifyFiles.selectAll();
    }

    @FXML
    private void handleInvert(ActionEvent event) {
        verifyFiles.invertSelection();
    }

    @FXML
    private void handleVerify(ActionEvent event) {
        List<String> items = verifyFiles.getCheckedF();
        // With nothing checked, the method returns before gui is switched into its verifying
        // state.
        if (items.isEmpty()) {
            return;
        }
        gui.startVerify();
        // alle Dateien anmelden, bevor die erste startet
        for (String item : items) {
            // Tasks are registered on the FX thread for every item before the worker starts, keyed
            // by getMainFile, so a CSV item is tracked under its transactions_security.csv path
            // rather than its directory.
            vProgressInfo.newFileTask(FileHandler.getMainFile(item));
        }
        // Items run one after another with a fresh VerifyStarter each; an exception is logged and
        // the loop moves on to the next item.
        Thread starter = new Thread(() -> {
            for (String item : items) {
                try {
                    new VerifyStarter().verifyFile_task(item, gui);
                } catch (Exception ex) {
                    Logger.getLogger(FXMLverifyController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // As a daemon, the worker does not keep the JVM alive when the window closes during a
        // verification.
        starter.setDaemon(true);
        starter.start();
    }

    @FXML
    private void handleFilter(ActionEvent event) {
        // All filter checkboxes and both dates are read at once on every filter action; a
        // DatePicker with no date gives null.
        transactionTabs.setFilter(fTransactions.isSelected(), fReports.isSelected(), fError.isSelected(),
                fOk.isSelected(), fMissed.isSelected(), fDoppelt.isSelected(), fDate.isSelected(),
                ftStartZeit.getValue(), ftEndZeit.getValue(), verifyFiles);
    }

    @FXML
    private void handleExport(ActionEvent event) {
        FileChooser fc = new FileChooser();
        fc.setTitle("CSV Export");
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
        File file = fc.showSaveDialog(cv.getScene().getWindow());
        // A cancelled save dialog returns null, and nothing is exported.
        if (file != null) {
            CSVexport.exportTo(transactionTabs, file);
        }
    }

    @FXML
    private void handlePrint(ActionEvent event) {
        transactionTabs.printHTML();
    }

    @FXML
    private void handleCharts(ActionEvent event) throws IOException {
        new Charts().showTaxiCharts(transactionTabs);
    }

    @FXML
    private void handleReset(ActionEvent event) {
        // Clears the file list, both tables and the result text; a worker thread that is already
        // running is not stopped here.
        verifyFiles.resetView();
        transactionTabs.resetList();
        transactionTabs.reset();
        vResultInfo.clear();
    }
}
