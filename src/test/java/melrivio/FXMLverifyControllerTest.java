/*
 * Drives the real FXMLverify window through JavaFX. Each test loads the FXML into a fresh stage,
 * looks up controls by fx:id in the loader namespace, and touches them only on the FX application
 * thread through onFx. Verification runs in the background, so tests poll with waitFor until the
 * verify button is enabled again or the expected rows, cell styles or WebView text appear. Results
 * are read from the transaction table, the file-list cells, the rendered WebView text and a CSV
 * export written into the per-test temporary folder.
 */
package melrivio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DortaTix.FileHandler;
import DortaTix.SelectList;
import DortaTix.TransactionTabs;

import exporter.CSVexport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableView;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tables.PrintableTIM;
import tables.PrintableTransaction;
import testutil.Fixtures;

class FXMLverifyControllerTest {

    private FXMLLoader loader;
    private final String file = Fixtures.path("kasse.xml");
    @TempDir
    Path tmp;

    @BeforeEach
    void window() throws Exception {
        // The toolkit must be running before onFx, because Platform.runLater needs it.
        Fixtures.startFx();
        onFx(() -> {
            loader = new FXMLLoader(MelriVio.class.getResource("FXMLverify.fxml"));
            Parent root = loader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return null;
        });
    }

    private <T> T get(String id) {
        // Unchecked cast chosen by the caller's target type. A wrong type fails with
        // ClassCastException where the value is used, and an unknown id yields null.
        return (T) loader.getNamespace().get(id);
    }

    private static <T> T onFx(Callable<T> c) throws Exception {
        // The FutureTask carries the result or exception back to the test thread. get wraps a
        // failure in ExecutionException and gives up with TimeoutException after 30 seconds.
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Evaluates the condition on the FX thread up to 600 times with 50 ms pauses, roughly 30 s
        // plus the round trips. The final assertTrue re-checks it, so a timeout fails as an
        // assertion.
        for (int i = 0; i < 600 && !onFx(condition::getAsBoolean); i++) {
            Thread.sleep(50);
        }
        assertTrue(onFx(condition::getAsBoolean));
    }

    // wie "Öffnen": Datei in die Liste, dann "Verifizieren" bis die Knöpfe wieder frei sind
    private void openAndVerify(String fixture) throws Exception {
        onFx(() -> {
            // Fills the file list the same way opening files does, with FileHandler.getFileList
            // converting the File into list entries.
            new SelectList(get("cv")).setFileList(FileHandler.getFileList(List.of(new File(fixture))));
            ((Button) get("verB")).fire();
            return null;
        });
        // The verify button is disabled while verification runs, so enabled again means the run
        // has finished.
        waitFor(() -> !((Button) get("verB")).isDisabled());
    }

    private List<PrintableTransaction> items() {
        // Copies the table items. Through rows() the copy is made on the FX thread, so the test
        // thread works on a snapshot rather than the live list.
        return List.copyOf(((TableView<PrintableTransaction>) get("tabTransaction")).getItems());
    }

    private List<PrintableTransaction> rows() throws Exception {
        return onFx(this::items);
    }

    private String shown() {
        WebView view = get("transactionShow");
        // Reads the rendered text of the shown transaction via JavaScript; WebView calls must be
        // made on the FX thread.
        return String.valueOf(view.getEngine().executeScript("document.body.innerText"));
    }

    // "CSV Export" ohne Dateiauswahl: die Liste der Ansicht in eine Datei
    private List<String> exportCsv() throws Exception {
        // Reads the controller's private transactionTabs field by reflection so the export can
        // bypass the file chooser. Renaming that field breaks this helper.
        Field tabs = FXMLverifyController.class.getDeclaredField("transactionTabs");
        tabs.setAccessible(true);
        File csv = tmp.resolve("export.csv").toFile();
        onFx(() -> {
            CSVexport.exportTo((TransactionTabs) tabs.get(loader.getController()), csv);
            return null;
        });
        return Files.readAllLines(csv.toPath());
    }

    @Test
    void verifyListsTimsTransactionsAndShowsSelection() throws Exception {
        openAndVerify(file);
        waitFor(() -> !items().isEmpty());

        TableView<PrintableTIM> tims = get("tabTIM");
        assertEquals(2, onFx(() -> tims.getItems().size()));
        List<PrintableTransaction> rows = rows();
        assertTrue(rows.stream().allMatch(t -> t.getTpIdNo().equals("1001")));
        assertTrue(rows.stream().anyMatch(t -> t.getVresult().equals("ok")));
        assertTrue(rows.stream().anyMatch(t -> t.getVresult().equals("error")));
        // die Datei ist rot markiert
        CheckListView<String> cv = get("cv");
        // A file whose transactions contain errors gets the inline cell style #FF6A6A, found by
        // scanning the rendered list cells.
        waitFor(() -> cv.lookupAll(".list-cell").stream()
                .anyMatch(n -> String.valueOf(n.getStyle()).contains("#FF6A6A")));

        // Standard-CSV der angezeigten Liste
        List<String> csv = exportCsv();
        assertTrue(csv.get(0).startsWith("TPID;TPID-Nr.;SeqNr T;SeqNr R;"));
        // Rows are semicolon-separated with a decimal comma, for example "9,50", and the
        // verification result is the last field before the trailing semicolon.
        assertTrue(csv.stream().anyMatch(l -> l.startsWith("TIMI;1001;3;;2024-01-15;10:10;Bernd;1;;Kuchen;9,50;") && l.endsWith(";error;")));

        // eine Transaktion wählen zeigt sie an
        onFx(() -> {
            ((TableView<?>) get("tabTransaction")).getSelectionModel().select(0);
            return null;
        });
        // Selecting row 0 renders that transaction in the WebView; the "Seq. Nummer" label shows
        // it arrived.
        waitFor(() -> shown().contains("Seq. Nummer"));
    }

    @Test
    void taxiDataShowsAnalysisChartsAndTaxiCsv() throws Exception {
        openAndVerify(Fixtures.path("taxi.xml"));
        // taxi.xml yields nine table rows, and the analysis text is shown without any row being
        // selected.
        waitFor(() -> items().size() == 9 && shown().contains("Taxameterwechsel"));
        assertTrue(onFx(() -> ((Node) get("chart1")).isVisible()));

        onFx(() -> {
            ((Button) get("chart1")).fire();
            return null;
        });
        // The chart window is found among all open windows by its title; orElseThrow fails the
        // test if no such stage was opened.
        Scene charts = onFx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage
                && "TIMi Verify Charts".equals(((Stage) w).getTitle())).findFirst().orElseThrow().getScene());
        for (String id : List.of("#chUmsatz", "#chKm")) {
            LineChart<?, ?> chart = (LineChart<?, ?>) charts.lookup(id);
            // Each first series has one point per shift, and taxi.xml holds two shifts.
            assertEquals(2, onFx(() -> chart.getData().get(0).getData().size()));     // zwei Schichten
        }

        List<String> csv = exportCsv();
        assertTrue(csv.get(0).startsWith("TIM_TP_ID;TIM_TP_ID_NO;TIM_SEQ_NO_TRANSACTION;"));
        // The header line plus one line per each of the nine transactions.
        assertEquals(10, csv.size());
        assertTrue(csv.contains("TIMI;1007;2;;2024-01-20;07:10;Fahrer 1;12300;20.01.2024;06:50;;;;29,90;28,90;7,00;;;;;;;;;;;;;;;;;;;;;;error;"));
    }

    // die Haken, die die Zellen der Dateiliste zeigen, müssen dem entsprechen, was geprüft wird
    private void assertTicksShowChecked(Runnable step) throws Exception {
        CheckListView<String> cv = get("cv");
        // Both sides are computed on the FX thread. First the step runs and the checked files are
        // read from the model; then applyCss and layout refresh the cells. The items of the cells
        // whose check box is ticked are then collected and sorted. The two lists are compared in
        // order.
        assertEquals(onFx(() -> {
            step.run();
            return new SelectList(cv).getCheckedF();
        }), onFx(() -> {
            cv.applyCss();
            cv.layout();
            // Empty cells have a null item and are skipped.
            return cv.lookupAll(".list-cell").stream().map(n -> (ListCell<String>) n)
                    .filter(c -> c.getItem() != null && ((CheckBox) c.getGraphic()).isSelected())
                    .map(ListCell::getItem).sorted().collect(Collectors.toList());
        }));
    }

    @Test
    void fileTicksFollowOpenAddAndInvert() throws Exception {
        SelectList list = onFx(() -> new SelectList(get("cv")));
        Button invert = get("invB");
        assertTicksShowChecked(() -> list.setFileList(List.of(new File(file))));
        assertTicksShowChecked(invert::fire);
        assertTicksShowChecked(() -> list.addFileList(List.of(new File(Fixtures.path("taxi.xml")))));
        assertTicksShowChecked(invert::fire);
    }

    @Test
    void reusedFileCellLosesTheColourOfTheFileBefore() throws Exception {
        CheckListView<String> cv = get("cv");
        onFx(() -> {
            new SelectList(cv).setFileList(List.of(new File(file), new File(Fixtures.path("taxi.xml"))));
            // With index 1 unchecked, only kasse.xml is verified, so only the cell of index 0
            // should turn red.
            cv.getCheckModel().clearCheck(1);           // nur kasse.xml wird verifiziert
            ((Button) get("verB")).fire();
            return null;
        });
        waitFor(() -> !((Button) get("verB")).isDisabled() && cv.lookupAll(".list-cell").stream()
                .anyMatch(n -> String.valueOf(n.getStyle()).contains("#FF6A6A")));
        // A new cell from the list's own factory is moved from index 0, the red kasse.xml, to
        // index 1, the unverified taxi.xml. Its style must not carry the red over, giving [true,
        // false].
        ListCell<String> cell = onFx(() -> cv.getCellFactory().call(cv));
        assertEquals(List.of(true, false), onFx(() -> {
            cell.updateListView(cv);
            cell.updateIndex(0);
            boolean red = cell.getStyle().contains("#FF6A6A");
            cell.updateIndex(1);
            return List.of(red, cell.getStyle().contains("#FF6A6A"));
        }));
    }

    @Test
    void verifyWithNothingCheckedKeepsWindowUsable() throws Exception {
        onFx(() -> {
            new SelectList(get("cv")).setFileList(List.of(new File(file)));
            ((Button) get("invB")).fire();
            ((Button) get("verB")).fire();
            return null;
        });
        // There is no state change to poll for here, so a fixed 300 ms pause gives any background
        // step time to start.
        Thread.sleep(300);
        assertFalse(onFx(() -> ((Button) get("verB")).isDisabled() || ((Node) get("openB")).isDisabled()));
        assertTrue(rows().isEmpty());
    }

    @Test
    void filterShowsMissingAndHidesOk() throws Exception {
        openAndVerify(file);
        waitFor(() -> !items().isEmpty());
        onFx(() -> {
            ((CheckBox) get("fMissed")).setSelected(true);
            ((Button) get("filterB")).fire();
            return null;
        });
        // Ticking the missing-filter adds a "fehlt" row for the gap at transaction sequence 4.
        assertTrue(rows().stream().anyMatch(t -> t.getVresult().equals("fehlt") && t.getSeqNoTransaction() == 4));

        onFx(() -> {
            ((CheckBox) get("fOk")).setSelected(false);
            ((Button) get("filterB")).fire();
            return null;
        });
        List<PrintableTransaction> rows = rows();
        assertFalse(rows.isEmpty());
        // Unticking "ok" removes every ok row while the error and missing rows stay.
        assertTrue(rows.stream().noneMatch(t -> t.getVresult().equals("ok")));
    }
}
