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

    @Test
    void shiftFiguresAndFareCounterRollover() throws Exception {
        Fixtures.startFx();
        TimList tims = new TimList();
        TransactionList verified = Fixtures.verifyXml(Fixtures.path("taxi.xml"), tims).getTransactionList();
        ObservableList<PrintableTransaction> list = FXCollections.observableArrayList();
        for (int i = 0; i < verified.getSize(); i++) {
            list.add(verified.getPrintableTransaction(i));
        }
        TransactionFilter filter = new TransactionFilter(list);
        filter.analyseData(list);
        filter.addTIMFilter(tims.searchTIM("TIMI", "1007"), new TableView<>());
        filter.doTaxiAnalyse();
        TaxiAnalyse taxi = filter.getTAXIData();

        assertEquals("109,20", taxi.getTAXI_Sum_FARE());        // Fahrpreis 106,20 + Zuschläge 3,00
        assertEquals("109,20", taxi.getTAXI_TIM_FARE());
        assertEquals("5", taxi.getTAXI_TOT_HIRINGS_NO());
        assertEquals("43,6km", taxi.getTAXI_TOT_DIST_HIRED());
        assertEquals("5", taxi.getTAXI_TE_TOUREN());
        // zwei Schichten; in der zweiten läuft der Fahrpreiszähler von 995.120 auf 620 Cent über
        assertEquals(2, taxi.getSchichtList().size());
        assertEquals(5120, ((TaxiAnalyse.SchichtData) taxi.getSchichtList().get(0)).getTAXI_TOT_FARE());
        assertEquals(5500, ((TaxiAnalyse.SchichtData) taxi.getSchichtList().get(1)).getTAXI_TOT_FARE());
        assertEquals("106,20", taxi.getTAXI_TOT_FARE());
    }
}
