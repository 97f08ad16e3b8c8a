/*
 * Gives transactions 5 and 3 of TIM 1001 the timestamp of report 1 and checks that TimeCompare
 * puts each transaction before the report, whichever argument order is used.
 */
package tables;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Fixtures.find;

import org.junit.jupiter.api.Test;

import testutil.Fixtures;

/**
 * Reihenfolge von Transaktion und Bericht mit gleichem Zeitstempel, wie die Sortierung der Liste sie braucht
 */
class TimeCompareTest {

    @Test
    void transactionOfTheReportComesFirstWhicheverSideItIsOn() throws Exception {
        Fixtures.startFx();
        TransactionList list = Fixtures.verifyXml(Fixtures.path("kasse.xml"), new TimList()).getTransactionList();
        PrintableTransaction report = find(list, "R", "1001", 1);              // letzte Buchung 5
        for (int seq : new int[] {5, 3}) {
            PrintableTransaction tr = find(list, "T", "1001", seq);
            // Changes the time of the parsed transaction itself; the list is private to this test.
            tr.time.set(report.time.get());
            assertTrue(TimeCompare.compare(report, tr) > 0);
            assertTrue(TimeCompare.compare(tr, report) < 0);
        }
    }
}
