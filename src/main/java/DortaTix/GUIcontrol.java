/*
 * Holds references to the controls used for a verification run and switches them between a busy
 * state and an idle state. setVerElements has to be called first, because every other method reads
 * the fields it sets. startVerify disables the inputs, hides the chart button and resets the file
 * list colouring, transaction tabs, progress info and result info. It works on the controls
 * directly, so it has to run on the JavaFX thread. endVerify posts the re-enabling to that thread
 * with Platform.runLater, so any thread may call it.
 */
package DortaTix;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.CheckListView;

import tables.StatistikAnalyse;

public class GUIcontrol
{
    GridPane dataPane;

    CheckListView cv;
    Button openB;
    Button addB;
    Button allB;
    Button invB;
    Button verB;
    Button resetB;
    Button chart1;

    VerifyResultInfo vResultInfo;

    GridPane gridCSV;

    DatePicker ftStartZeit;

    DatePicker ftEndZeit;


    public SelectList verifyFiles;

    public VerifyProgressInfo vProgressInfo;


    public TransactionTabs transactionTabs;


    /**
     * Only stores the references; no control changes state here.
     */
    public void setVerElements(GridPane dataPane,
                               CheckListView cv,
                               Button openB,
                               Button addB,
                               Button allB,
                               Button invB,
                               Button verB,
                               Button resetB,
                               Button chart1,
                               SelectList verifyFiles,
                               VerifyProgressInfo vProgressInfo,
                               TransactionTabs transactionTabs,
                               VerifyResultInfo vResultInfo,
                               GridPane gridCSV,
                               DatePicker ftStartZeit,
                               DatePicker ftEndZeit)
    {
        this.addB          = addB;
        this.allB          = allB;
        this.cv            = cv;
        this.dataPane      = dataPane;
        this.invB          = invB;
        this.openB         = openB;
        this.resetB        = resetB;
        this.verB          = verB;
        this.chart1        = chart1;
        this.transactionTabs = transactionTabs;
        this.vProgressInfo   = vProgressInfo;
        this.verifyFiles     = verifyFiles;
        this.vResultInfo     = vResultInfo;
        this.gridCSV         = gridCSV;
        this.ftStartZeit     = ftStartZeit;
        this.ftEndZeit       = ftEndZeit;
    } // public void setVerElements(...)


    public void startVerify()
    {
        addB.setDisable(true);
        allB.setDisable(true);
        cv.setDisable(true);
        dataPane.setDisable(true);
        invB.setDisable(true);
        openB.setDisable(true);
        verB.setDisable(true);
        resetB.setDisable(true);
        // Resetting here drops the colours from the previous run's results before new ones come
        // in.
        verifyFiles.resetList();
        transactionTabs.resetList();
        vProgressInfo.reset();
        vResultInfo.start();
        // Hidden for the whole run; endVerify shows it again only when the tabs then hold taxi
        // data.
        chart1.setVisible(false);
        gridCSV.setDisable(true);
    } // public void startVerify()


    public void endVerify()
    {
        Platform.runLater(() -> {
        // The CSV grid stays disabled after a run that produced no entries: a timList size of 0
        // gives setDisable(true).
        gridCSV.setDisable(transactionTabs.timList.getSize() == 0);
        addB.setDisable(false);
        allB.setDisable(false);
        cv.setDisable(false);
        dataPane.setDisable(false);
        invB.setDisable(false);
        openB.setDisable(false);
        verB.setDisable(false);
        resetB.setDisable(false);
        // The result info is stopped here, paired with the start() call in startVerify.
        vResultInfo.stopp();
        chart1.setVisible(transactionTabs.isTaxiData());
        });
    } // public void endVerify()


    /**
     * Updates the chart button outside a run from the current tabs. Unlike endVerify it does not
     * post to the JavaFX thread, so the caller has to be on it.
     */
    public void showTaxiElements()
    {
        chart1.setVisible(transactionTabs.isTaxiData());
    } // public void showTaxiElements()


    /**
     * Copies the selected entry's start and end dates into the two date pickers. Any exception is
     * swallowed: a null selectedTIM leaves both pickers unchanged, and a failure on the second set
     * leaves the start picker updated and the end picker as it was.
     */
    public void setDataTime(StatistikAnalyse selectedTIM)
    {
        try {
            ftStartZeit.valueProperty().set(selectedTIM.getStartDate());
            ftEndZeit.valueProperty().set(selectedTIM.getEndDate());
        } catch (Exception ignored) {};
    } // public void setDataTime(StatistikAnalyse selectedTIM)

} // public class GUIcontrol
