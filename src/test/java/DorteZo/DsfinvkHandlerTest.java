/*
 * Runs the JSON and CSV DSFinV-K sample exports through JOSHandler and CSVHandler, each with a
 * fresh SAXHandler, and expects the same results from both: five entries with transaction 2
 * failing. A third test edits the unpacked CSV files before parsing, to check a missing security
 * row, a report with only its training container overflowed, and an agency line. JavaFX is started
 * once via Fixtures before all tests.
 */
package DorteZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static testutil.Fixtures.find;

import DortaTix.FileHandler;
import DortaTix.MonitoredInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tables.PrintableTransaction;
import tables.TimList;
import tables.TransactionList;
import testutil.Fixtures;

/**
 * DSFinV-K Exporte über JOSHandler und CSVHandler, wie VerifyStarter sie startet
 */
class DsfinvkHandlerTest {

    @BeforeAll
    static void fx() throws Exception {
        Fixtures.startFx();
    }

    private static SAXHandler handler(String item) {
        // A new handler and an empty TimList per test keep results from one test out of the next.
        SAXHandler handler = new SAXHandler();
        handler.parseResults.fileName = item;
        handler.setTIMList(new TimList());
        return handler;
    }

    private static MonitoredInputStream stream(String file) throws Exception {
        // 256 KiB is 262144 bytes; no listener is added here, so the chunk size only affects
        // counting.
        return new MonitoredInputStream(new FileInputStream(file), file, 256 * 1024);
    }

    // Transaktion 2 wurde nach dem Signieren geändert; zwei Berichte mit eigener Sequenznummer
    private static void assertResults(TransactionList list, String tpIdNo) {
        assertEquals(5, list.getSize());
        assertEquals("ok", find(list, "T", tpIdNo, 1).getVresult());
        assertEquals("error", find(list, "T", tpIdNo, 2).getVresult());
        assertEquals("ok", find(list, "T", tpIdNo, 3).getVresult());
        assertEquals("ok", find(list, "R", tpIdNo, 1).getVresult());
        assertEquals("ok", find(list, "R", tpIdNo, 2).getVresult());
    }

    @Test
    void jsonExport() throws Exception {
        String item = Fixtures.path("dsfinvk.json");
        SAXHandler handler = handler(item);
        new JOSHandler().parse(stream(item), handler);
        assertResults(handler.getTransactionList(), "1005");
    }

    @Test
    void csvExportFromZip() throws Exception {
        // getFileList unpacks the zip into a new temporary directory on every call, and
        // getMainFile then points the stream at transactions_security.csv inside it.
        String item = FileHandler.getFileList(List.of(new File(Fixtures.path("dsfinvk_csv.zip")))).get(0).toString();
        SAXHandler handler = handler(item);
        new CSVHandler().parse(stream(FileHandler.getMainFile(item)), handler);
        assertResults(handler.getTransactionList(), "1006");
    }

    private static void replace(Path file, String from, String to) throws Exception {
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    void csvExportWithoutSecurityRowTrainingOverflowAndAgencyItem() throws Exception {
        String item = FileHandler.getFileList(List.of(new File(Fixtures.path("dsfinvk_csv.zip")))).get(0).toString();
        // substring(5) removes the "[csv]" prefix; the edits below change only this test's own
        // unpacked copy.
        Path dir = Path.of(item.substring(5));
        // Beleg 3 ohne Zeile in transactions_security.csv
        Path security = dir.resolve("transactions_security.csv");
        String rows = Files.readString(security);
        // Cutting at the first row that starts with "2;KASSE1;3;" drops that row and everything
        // after it, which leaves four entries and no transaction 3.
        Files.writeString(security, rows.substring(0, rows.indexOf("2;KASSE1;3;")));
        // Bericht 1: nur der Trainings-Container ist übergelaufen
        replace(dir.resolve("tim_reports.csv"), "1;KASSE1;1;TIMI;1006;1;1;1;2;;;0;", "1;KASSE1;1;TIMI;1006;1;1;1;2;;;1;");
        // Beleg 1: Kaffee (5,00, USt 1) als Agenturgeschäft
        replace(dir.resolve("lines.csv"), "1;KASSE1;1;1;Kaffee;Umsatz;0;;", "1;KASSE1;1;1;Kaffee;Umsatz;0;42;");
        SAXHandler handler = handler(item);
        // The parse runs under a 30 second limit and the test fails instead of blocking if the
        // shortened main file makes it hang.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new CSVHandler().parse(stream(FileHandler.getMainFile(item)), handler));
        TransactionList list = handler.getTransactionList();

        assertEquals(4, list.getSize());
        assertNull(find(list, "T", "1006", 3));
        assertEquals("ok", find(list, "R", "1006", 2).getVresult());
        PrintableTransaction report = find(list, "R", "1006", 1);
        // Only container index 2 is expected to report an overflow, after the report row field
        // changed from 0 to 1.
        assertEquals("Überlauf", report.extcontainer[2].getOverflow());
        assertNotEquals("Überlauf", report.extcontainer[0].getOverflow());
        // With 42 in the agency column, the Kaffee line's 5,00 is expected as third-party turnover
        // in container 0.
        assertEquals("5,00", find(list, "T", "1006", 1).container[0].getTurnoverthird());
    }
}
