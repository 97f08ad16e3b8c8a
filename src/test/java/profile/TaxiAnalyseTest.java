/*
 * Verifies a taxi fixture into a new TimList and copies the transactions into an observable list.
 * It then runs the TransactionFilter steps in the order a TIM selection triggers them:
 * analyseData, addTIMFilter for TIMI 1007, doTaxiAnalyse, and finally getTAXIData. The tests
 * compare the formatted totals with the per-shift SchichtData figures.
 */
package profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import tables.PrintableTransaction;
import tables.TimList;
import tables.TransactionFilter;
import tables.TransactionList;
import testutil.Fixtures;

/**
 * Taxi-Auswertung des Fixtures, wie die Filter-Auswahl eines TIM sie anstößt
 */
class TaxiAnalyseTest {

    private static TaxiAnalyse analyse(String fixture) throws Exception {
        Fixtures.startFx();
        TimList tims = new TimList();
        TransactionList verified = Fixtures.verifyXml(Fixtures.path(fixture), tims).getTransactionList();
        // TransactionFilter works on an ObservableList, so the verified transactions are copied in
        // index order.
        ObservableList<PrintableTransaction> list = FXCollections.observableArrayList();
        for (int i = 0; i < verified.getSize(); i++) {
            list.add(verified.getPrintableTransaction(i));
        }
        TransactionFilter filter = new TransactionFilter(list);
        filter.analyseData(list);
        // An unshown TableView is enough for the filter; the analysis is restricted to TIM TIMI
        // 1007.
        filter.addTIMFilter(tims.searchTIM("TIMI", "1007"), new TableView<>());
        filter.doTaxiAnalyse();
        return filter.getTAXIData();
    }

    @Test
    void shiftFiguresAndFareCounterRollover() throws Exception {
        TaxiAnalyse taxi = analyse("taxi.xml");

        assertEquals("109,20", taxi.getTAXI_Sum_FARE());        // Fahrpreis 106,20 + Zuschläge 3,00
        assertEquals("109,20", taxi.getTAXI_TIM_FARE());
        assertEquals("5", taxi.getTAXI_TOT_HIRINGS_NO());
        assertEquals("43,6km", taxi.getTAXI_TOT_DIST_HIRED());
        assertEquals("5", taxi.getTAXI_TE_TOUREN());
        // zwei Schichten; in der zweiten läuft der Fahrpreiszähler von 995.120 auf 620 Cent über
        assertEquals(2, taxi.getSchichtList().size());
        TaxiAnalyse.SchichtData first = (TaxiAnalyse.SchichtData) taxi.getSchichtList().get(0);
        TaxiAnalyse.SchichtData second = (TaxiAnalyse.SchichtData) taxi.getSchichtList().get(1);
        // The shift totals are in cents: 5120 + 5500 = 10620, the "106,20" total.
        assertEquals(5120, first.getTAXI_TOT_FARE());
        assertEquals(5500, second.getTAXI_TOT_FARE());
        assertEquals("106,20", taxi.getTAXI_TOT_FARE());
        // Fahrten je Schicht, nicht die laufenden Summen
        assertEquals(3, first.getTAXI_TE_TOUREN());
        assertEquals(3, first.getTAXI_TE_SeqNr_TOUREN());
        assertEquals(2, second.getTAXI_TE_TOUREN());
        assertEquals(2, second.getTAXI_TE_SeqNr_TOUREN());
        // Durchschnitt je Schicht aus den Zählern dieser Schicht
        assertEquals(258, first.getRe_Average_Hired());       // 52,20 auf 20,2 km besetzt
        // 5600 cents over 2 tours gives 2800.
        assertEquals(2800, second.getRe_Average_tour());      // 56,00 auf 2 Touren
    }

    @Test
    void meterCounterResetAndWrapAt32000() throws Exception {
        // Wegstrecke 500 -> 600 -> 50 (Zähler zurückgesetzt) -> 80, Touren 31.990 -> 31.996 -> 6 (Überlauf bei 32.000) -> 9
        TaxiAnalyse taxi = analyse("taxi_zaehler.xml");

        // Distance deltas are 100, then 50 counted from zero after the reset, then 30, so 180 m.
        assertEquals("180m", taxi.getTAXI_TOT_DIST());
        // Hirings deltas are 6, then 4 up to 32,000 plus 6 after the wrap, making 10, then 3, so
        // 19.
        assertEquals("19", taxi.getTAXI_TOT_HIRINGS_NO());
    }
}
