/*
 * Verifies kasse.xml, prints transaction T 1001 sequence 1 into a TextArea, and checks that the
 * turnover row holds exactly "5,00" after its tabs, ended by the platform line separator.
 */
package tables;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Fixtures.find;

import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

import testutil.Fixtures;

/**
 * Textausgabe einer Transaktion
 */
class PrintTransactionTest {

    @Test
    void turnoverRowShowsTheTurnoverOfEachTaxClass() throws Exception {
        Fixtures.startFx();
        PrintableTransaction tr = find(Fixtures.verifyXml(Fixtures.path("kasse.xml"), new TimList()).getTransactionList(), "T", "1001", 1);
        TextArea text = new TextArea();
        new PrintTransaction().printSelectedTransaction(tr, text);
        // Container 1: Umsatz 5,00, Steuer 0,80
        assertTrue(text.getText().contains("\tUmsatz\t\t\t\t5,00" + System.getProperty("line.separator")));
    }
}
