package DorteZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.Fixtures.find;

import DortaTix.FileHandler;
import DortaTix.MonitoredInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
        SAXHandler handler = new SAXHandler();
        handler.parseResults.fileName = item;
        handler.setTIMList(new TimList());
        return handler;
    }

    private static MonitoredInputStream stream(String file) throws Exception {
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
        String item = FileHandler.getFileList(List.of(new File(Fixtures.path("dsfinvk_csv.zip")))).get(0).toString();
        SAXHandler handler = handler(item);
        new CSVHandler().parse(stream(FileHandler.getMainFile(item)), handler);
        assertResults(handler.getTransactionList(), "1006");
    }
}
