/*
 * Verifies INSIKA XML exports end to end through Fixtures.verifyXml and checks each entry's
 * result, "ok" or "error", found by type, TIM number and sequence. Variants are made by rewriting
 * the sample XML with string replacements into a JUnit temp directory: a TIM without a
 * certificate, and elements renamed to trData or trDataEncoded. Both tests that contain a failing
 * entry expect sumResult below zero.
 */
package DorteZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Fixtures.find;

import DortaTix.HTMLtxt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tables.PrintableTIM;
import tables.TimList;
import tables.TransactionList;
import testutil.Fixtures;

class SAXHandlerTest {

    @BeforeAll
    static void fx() throws Exception {
        Fixtures.startFx();
    }

    @Test
    void xmlExportVerifiesEachSignature() throws Exception {
        // The TimList collects each TIM met while parsing; two are expected, 1001 and 1002.
        TimList tims = new TimList();
        SAXHandler handler = Fixtures.verifyXml(Fixtures.path("kasse.xml"), tims);
        TransactionList list = handler.getTransactionList();

        assertEquals(2, tims.getSize());
        assertEquals(8, list.getSize());
        // TIM 1001: 192 Bit Schlüssel, SHA-1 Item-Hash
        assertEquals("ok", find(list, "T", "1001", 1).getVresult());
        assertEquals("ok", find(list, "T", "1001", 2).getVresult());
        assertEquals("error", find(list, "T", "1001", 3).getVresult());   // Preis nach dem Signieren geändert
        assertEquals("ok", find(list, "T", "1001", 5).getVresult());
        assertEquals("ok", find(list, "R", "1001", 1).getVresult());
        // TIM 1002: 256 Bit Schlüssel, SHA-256 Item-Hash
        assertEquals("ok", find(list, "T", "1002", 1).getVresult());
        assertEquals("ok", find(list, "T", "1002", 2).getVresult());
        assertEquals("ok", find(list, "R", "1002", 1).getVresult());
        // Negative because transaction 3 of TIM 1001 fails.
        assertTrue(handler.parseResults.sumResult < 0);
    }

    @Test
    void timWithoutCertificateIsListedWithErrors(@TempDir Path tmp) throws Exception {
        // TIM 1002 ohne <certificate>, kein Zertifikatsdienst eingestellt
        String xml = Files.readString(Path.of(Fixtures.path("kasse.xml")))
                .replaceFirst("(<tpIdNo>1002</tpIdNo>\\s*<itemProfile></itemProfile>\\s*)<certificate>[^<]*</certificate>", "$1");
        Path file = Files.writeString(tmp.resolve("ohne_zertifikat.xml"), xml);
        TimList tims = new TimList();
        SAXHandler handler = Fixtures.verifyXml(file.toString(), tims);
        TransactionList list = handler.getTransactionList();

        // TIM 1002 is still listed without its certificate, its entries fail, and TIM 1001 is
        // unaffected.
        assertEquals(2, tims.getSize());
        assertEquals("ok", find(list, "T", "1001", 1).getVresult());
        assertEquals("error", find(list, "T", "1002", 1).getVresult());
        assertEquals("error", find(list, "R", "1002", 1).getVresult());
        assertTrue(handler.parseResults.sumResult < 0);
        PrintableTIM tim = tims.searchTIM("TIMI", "1002");
        HTMLtxt html = new HTMLtxt();
        html.addTIM(tim);
        // Compared character for character with HTMLtxt's message, so the two texts must change
        // together.
        assertTrue(html.getHTML().contains("Zertifkat nicht gefunden / kein o. fehlerhaftes Zertifikat in XML Datei"));
    }

    @Test
    void trDataElementsAreVerifiedLikeTransactions(@TempDir Path tmp) throws Exception {
        // replaceFirst renames only the first transaction's opening and closing tags, so trData
        // and transaction elements sit side by side and all eight entries are still expected.
        String kasse = Files.readString(Path.of(Fixtures.path("kasse.xml")))
                .replaceFirst("<transaction>", "<trData>").replaceFirst("</transaction>", "</trData>");
        TransactionList list = Fixtures.verifyXml(Files.writeString(tmp.resolve("trData.xml"), kasse).toString(), new TimList()).getTransactionList();
        assertEquals(8, list.getSize());
        assertEquals("ok", find(list, "T", "1001", 1).getVresult());
        assertEquals("ok", find(list, "R", "1001", 1).getVresult());

        String taxi = Files.readString(Path.of(Fixtures.path("taxi.xml")))
                .replaceFirst("<transactionEncoded>", "<trDataEncoded>").replaceFirst("</transactionEncoded>", "</trDataEncoded>");
        list = Fixtures.verifyXml(Files.writeString(tmp.resolve("trDataEncoded.xml"), taxi).toString(), new TimList()).getTransactionList();
        assertEquals(9, list.getSize());
        // Encoded entries carry the types "Te" and "Re" instead of "T" and "R".
        assertEquals("ok", find(list, "Te", "1007", 1).getVresult());
    }

    @Test
    void encodedTaxiExportVerifiesEachSignature() throws Exception {
        TransactionList list = Fixtures.verifyXml(Fixtures.path("taxi.xml"), new TimList()).getTransactionList();

        assertEquals(9, list.getSize());
        // Five encoded trips plus four reports make up the nine entries; only trip 2 is expected
        // to fail.
        for (int seq = 1; seq <= 5; seq++) {
            // Fahrt 2 wurde nach dem Signieren verändert; Bediener "Fahrer 1" mit Leerzeichen
            assertEquals(seq == 2 ? "error" : "ok", find(list, "Te", "1007", seq).getVresult());
        }
        for (int seq = 1; seq <= 4; seq++) {
            assertEquals("ok", find(list, "Re", "1007", seq).getVresult());
        }
    }
}
