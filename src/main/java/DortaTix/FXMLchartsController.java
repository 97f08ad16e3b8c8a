/*
 * Fills two line charts with one point per entry of the schicht list held by TransactionTabs. One
 * chart gets four series with y tick labels formatted by Currency.curFormat, and the other gets
 * three series with labels formatted by Way.wayFormat. initData has to run after FXML injection
 * has filled chUmsatz and chKm. It stores the TransactionTabs in a static field that every series
 * builder reads, so the builders depend on it being set first. Each builder reads the list again,
 * uses an entry's date string as x and one integer getter as y, and returns an empty named series
 * when the list is null.
 */
package DortaTix;

import DormeRel.Currency;
import DormeRel.Way;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.StringConverter;

import profile.TaxiAnalyse;

public class FXMLchartsController implements Initializable
{
    /**
     * Both fields are static, so every controller instance shares them. Each series builder
     * overwrites schichtList, and a later initData call replaces transactionTabs for all
     * instances.
     */
    static TaxiAnalyse.SchichtList schichtList;
    static TransactionTabs transactionTabs;

    /**
     * Injected by FXMLLoader through the matching fx:id and null until loading is done, so
     * initData only works on a controller obtained from the loader.
     */
    @FXML
    private LineChart chUmsatz;
    @FXML
    private LineChart chKm;

    /**
     * Adds the series in a fixed order, which sets their order in the legend and their default
     * colours. Both y axes are cast to NumberAxis, so the FXML must declare them as such or a
     * ClassCastException is thrown.
     */
    public void initData(TransactionTabs transactionTabs)
    {
        // Must come before the builder calls, because every getTAXI_ method reads this static
        // field.
        FXMLchartsController.transactionTabs = transactionTabs;

        // Auto-ranging lets each axis fit the values added below instead of keeping bounds set in
        // the layout.
        chUmsatz.getXAxis().setAutoRanging(true);
        chUmsatz.getYAxis().setAutoRanging(true);

        // Changes only the tick label text; the numeric scale and the plotted values are
        // unchanged.
        setCurrencyFormat((NumberAxis) chUmsatz.getYAxis());

        chUmsatz.getData().add(getTAXI_Sum_FARE());
        chUmsatz.getData().add(getTAXI_TIM_FARE());
        chUmsatz.getData().add(getTAXI_TRIP_CHARGED());
        chUmsatz.getData().add(getTAXI_TRIP_CHARGED_CONTAINER());

        chKm.getXAxis().setAutoRanging(true);
        chKm.getYAxis().setAutoRanging(true);

        setWayFormat((NumberAxis)  chKm.getYAxis());

        // The three distance series share the same x values, one per list entry, in list order.
        chKm.getData().add(getTAXI_TOT_DIST_HIRED());
        chKm.getData().add(getTAXI_TRIP_DIST());
        chKm.getData().add(getTAXI_TOT_DIST());
    } // public void initData(TransactionTabs transactionTabs)

    /**
     * Left empty because the data comes later through initData, which needs a TransactionTabs that
     * the loader cannot supply.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {}


    /**
     * Builds one point per list entry, in list order, with x the entry's date string and y its
     * getTAXI_Sum_FARE value. For example, three entries give three points; a null list gives an
     * empty series that still has its legend name.
     */
    public XYChart.Series getTAXI_Sum_FARE()
    {
        XYChart.Series series = new XYChart.Series();

        // Read again on each call, so the series shows the list as it is now; the result is also
        // stored in the shared static field.
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                // The cast assumes every entry is a TaxiAnalyse.SchichtData; an entry of any other
                // type throws ClassCastException.
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_Sum_FARE();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        // The series name is the text shown for this line in the chart legend.
        series.setName("Report Umsatz");

        return series;
    } // public XYChart.Series getTAXI_Sum_FARE()


    /**
     * Works like getTAXI_Sum_FARE, but takes y from getTAXI_TIM_FARE.
     */
    public XYChart.Series getTAXI_TIM_FARE()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TIM_FARE();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("TIM Umsatz");

        return series;
    } // public XYChart.Series getTAXI_TIM_FARE()


    /**
     * Works like getTAXI_Sum_FARE, but takes y from getTAXI_TRIP_CHARGED.
     */
    public XYChart.Series getTAXI_TRIP_CHARGED()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TRIP_CHARGED();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("Einzelfahrten (Buchungspositin)");

        return series;
    } // public XYChart.Series getTAXI_TRIP_CHARGED()


    /**
     * Works like getTAXI_Sum_FARE, but takes y from getTAXI_TRIP_CHARGED_CONTAINER.
     */
    public XYChart.Series getTAXI_TRIP_CHARGED_CONTAINER()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TRIP_CHARGED_CONTAINER();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("Einzelfahrten (Container)");

        return series;
    } // public XYChart.Series getTAXI_TRIP_CHARGED_CONTAINER()


    /**
     * First series of the distance chart, with y from getTAXI_TOT_DIST_HIRED and otherwise built
     * like the money series.
     */
    public XYChart.Series getTAXI_TOT_DIST_HIRED()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TOT_DIST_HIRED();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("Schichtdaten");

        return series;
    } // public XYChart.Series getTAXI_TOT_DIST_HIRED()


    /**
     * Distance series with y from getTAXI_TRIP_DIST, using the same loop and null handling as the
     * others.
     */
    public XYChart.Series getTAXI_TRIP_DIST()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TRIP_DIST();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("Einzelfahrten");

        return series;
    } // public XYChart.Series getTAXI_TRIP_DIST()


    /**
     * Distance series with y from getTAXI_TOT_DIST, using the same loop and null handling as the
     * others.
     */
    public XYChart.Series getTAXI_TOT_DIST()
    {
        XYChart.Series series = new XYChart.Series();
        schichtList = transactionTabs.getSchichtList();

        if(schichtList != null)
        {
            for (int i=0;i < schichtList.size();i++)
            {
                TaxiAnalyse.SchichtData schicht = (TaxiAnalyse.SchichtData) schichtList.get(i);

                String date      = schicht.getDate();
                Integer v        = schicht.getTAXI_TOT_DIST();
                series.getData().add(new XYChart.Data( date , v));
            }
        } // if(schichtList != null)

        series.setName("Gesamtstrecke");

        return series;
    } // public XYChart.Series getTAXI_TOT_DIST()




    /**
     * Each tick value is truncated through longValue before formatting, so a tick at 1234.9 is
     * passed to Currency.curFormat as "1234". fromString returns 0 for any text.
     */
    private void setCurrencyFormat(NumberAxis myAxis)
    {
        myAxis.setTickLabelFormatter(new StringConverter<Number>()
        {
            @Override
            public String toString(Number number)
            {
                // Long.toString turns the truncated tick into a plain decimal string, with a
                // leading minus for negative ticks.
                return Currency.curFormat(Long.toString(number.longValue()));
            } // public String toString(Number number)

            @Override
            public Number fromString(String string)
            {
                return 0;
            } // public Number fromString(String string)
        });
    } // private void setCurrencyFormat(NumberAxis myAxis)


    /**
     * Works like setCurrencyFormat, with the same truncation to long, but formats the text with
     * Way.wayFormat for the distance chart.
     */
    private void setWayFormat(NumberAxis myAxis)
    {
        myAxis.setTickLabelFormatter(new StringConverter<Number>()
        {
            @Override
            public String toString(Number number)
            {
                return Way.wayFormat(Long.toString(number.longValue()));
            } // public String toString(Number number)

            @Override
            public Number fromString(String string)
            {
                return 0;
            } // public Number fromString(String string)
        });
    } // private void setWayFormat(NumberAxis myAxis)

} // public class FXMLchartsController
