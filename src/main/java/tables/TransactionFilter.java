/*
 * Wraps an observable list of PrintableTransactions in a FilteredList and a SortedList, and holds
 * the filter settings its predicate reads. setFilter and resetFilter change those settings.
 * addTIMFilter installs a predicate that keeps rows of one TIM and feeds them to fresh taxi and
 * statistics analyses. It then applies the type, verification, duplicate, date and source checks.
 * analyseData works on a list directly: it groups rows by TIM and type, marks repeated sequence
 * numbers, and inserts rows for gaps. It then re-sorts the list by time via TimeCompare.
 */
package tables;

import DortaTix.InProgress;
import DortaTix.SelectList;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableView;

import profile.TaxiAnalyse;

/**
 * Filter von Transaktionen
 */
public class TransactionFilter {

    private final FilteredList<PrintableTransaction> filteredTransaction;
    private final SortedList<PrintableTransaction> sortedData;
    private final ObservableList<PrintableTransaction> originalList;
    /**
     * A true type or result flag lets that group through. filterMissed false hides rows whose
     * result is "fehlt", and filterDoppelt true keeps only rows marked as duplicates.
     */
    boolean filterT = true;
    boolean filterR = true;
    boolean filterVError = true;
    boolean filterVok = true;
    boolean filterMissed = false;
    boolean filterDoppelt = false;
    boolean filterDate = false;
    LocalDate startDate = null;
    LocalDate endDate = null;
    /**
     * Hold the sequence number of the last row the predicate evaluated, per T or R prefix.
     * setFilter and resetFilter clear them.
     */
    Integer lastSeqNrTr = null;
    Integer lastSeqNrRe = null;
    List<String> sources;
    boolean doCheckSources = true;

    private TaxiAnalyse taxiAnalyse;
    private StatistikAnalyse statistik;

    /**
     * liste mit Transaktion die angezeigt werden sollen
     *
     */
    public TransactionFilter(ObservableList<PrintableTransaction> prTransaction) {
        this.originalList = prTransaction;
        // The initial predicate accepts every row, so the sorted view shows the whole source until
        // addTIMFilter runs.
        filteredTransaction = new FilteredList<>(prTransaction, p -> true);
        sortedData = new SortedList<>(filteredTransaction);
    }

    /**
     * Filter für TPID erstellen
     *
     * @param tim
     * @param tabTransaction
     * @return
     */
    public ObservableList<PrintableTransaction> addTIMFilter(PrintableTIM tim, TableView tabTransaction) {
        // Both analyses are recreated on each call. setPredicate re-evaluates every source row at
        // once, so they are filled during this call; later source changes run the predicate again
        // for the changed rows.
        taxiAnalyse = new TaxiAnalyse();
        statistik = new StatistikAnalyse();
        filteredTransaction.setPredicate(prTR -> {
            // No TIM selected: every row passes, and none reaches the analyses.
            if (tim == null) {
                return true;        // alles freigeben
            }
            // getTpId and getTpIdNo of the row must be non-null, since equals is called on them.
            boolean b = prTR.getTpId().equals(tim.getTpId()) && prTR.getTpIdNo().equals(tim.getTpIdNo());
            if (b && filterDate) {
                try {
                    // If checkDate throws, the error is logged and b keeps its true value from the
                    // TIM match.
                    b = checkDate(prTR);
                } catch (ParseException ex) {
                    Logger.getLogger(TransactionFilter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Taxi and statistics data receive rows after only the TIM and date checks. They
            // therefore also count rows that the type, result, duplicate or source checks later
            // hide.
            if (prTR.getProfile().equalsIgnoreCase("taxi") && b) {
                taxiAnalyse.add(prTR);
            }
            if (b) {
                statistik.add(prTR);
            }
            if (b && !filterT) {
                // The prefix test covers both "T" and "Te", and the next check covers "R" and
                // "Re".
                b = !prTR.type.get().startsWith("T");
            }
            if (b && !filterR) {
                b = !prTR.type.get().startsWith("R");
            }
            if (b && !filterVok) {
                b = !prTR.vresult.get().equals("ok");
            }
            if (b && !filterVError) {
                b = !prTR.vresult.get().equals("error");
            }
            if (b && !filterMissed) {
                b = !prTR.vresult.get().equals("fehlt");
            }
            if (b && filterDoppelt) {
                b = checkDoppellSeqNr(prTR);
            }
            if (b) {
                b = checkDataSource(prTR);
            }
            // This runs for every evaluated row, including rejected ones. Any type not starting
            // with "T" updates lastSeqNrRe.
            if (prTR.type.get().startsWith("T")) {
                lastSeqNrTr = prTR.getSeqNoTransaction();
            } else {
                lastSeqNrRe = prTR.getSeqNoTransaction();
            }
            return b;
        });
        // Sortierung an die Tabelle binden
        sortedData.comparatorProperty().bind(tabTransaction.comparatorProperty());
        return sortedData;
    }

    /**
     * komplette Liste
     *
     * @return
     */
    public ObservableList<PrintableTransaction> clear() {
        // Returns the unfiltered source; the installed predicate and the sorted view stay
        // unchanged.
        return originalList;
    }

    /**
     * Filtereinstellungen ablegen
     *
     * @param filterT
     * @param filterR
     * @param filterVError
     * @param filterVok
     * @param filterMissed
     * @param filterDoppelt
     * @param filterDate
     * @param startDate
     * @param endDate
     * @param v
     */
    public void setFilter(boolean filterT, boolean filterR, boolean filterVError, boolean filterVok,
            boolean filterMissed, boolean filterDoppelt, boolean filterDate, LocalDate startDate, LocalDate endDate,
            SelectList v) {
        this.filterT = filterT;
        this.filterR = filterR;
        this.filterVError = filterVError;
        this.filterVok = filterVok;
        this.filterMissed = filterMissed;
        this.filterDoppelt = filterDoppelt;
        this.filterDate = filterDate;
        this.startDate = startDate;
        this.endDate = endDate;
        lastSeqNrTr = null;
        lastSeqNrRe = null;
        this.sources = v.getCheckedF();
        // sources is replaced on every call, while doCheckSources decides whether checkDataSource
        // looks at it at all.
        doCheckSources = !v.isAllCheckedF();    // Quellen nur prüfen, wenn nicht alle angewählt sind
    }

    // Filter zurücksetzen
    void resetFilter() {
        // Restores the constructor defaults, but leaves sources and doCheckSources untouched.
        this.filterT = true;
        this.filterR = true;
        this.filterVError = true;
        this.filterVok = true;
        this.filterMissed = false;
        this.filterDoppelt = false;
        this.filterDate = false;
        this.startDate = null;
        this.endDate = null;
        lastSeqNrRe = null;
        this.lastSeqNrTr = null;
    }

    // Doppelte Sequenznummer prüfen
    boolean checkDoppellSeqNr(PrintableTransaction tr) {
        // The count is written by analyseData, and a value above zero means the row shares its
        // sequence number.
        return tr.getDoubleSeqNr() > 0;
    }
    /**
     * Day of the last row whose date could be read; starts at 0.0. A row whose date fails is
     * judged by the previous row's day.
     */
    private double lastTime;

    // Zeitraum
    private boolean checkDate(PrintableTransaction prTR) throws ParseException {
        // If either bound is missing, the date filter lets everything pass.
        if (startDate == null || endDate == null) {
            return true;
        }
        double time1 = startDate.toEpochDay();
        double time2 = endDate.toEpochDay();
        double time3;
        try {
            time3 = prTR.date.get().toEpochDay();
            lastTime = time3;
        } catch (Exception e) {
            time3 = lastTime;
        }
        // Both ends are inclusive: with start day 100 and end day 102, rows on day 100 or 102
        // pass.
        return ((time1 <= time3) && (time2 >= time3));

    }

    /**
     * Daten der Liste nachsehen
     *
     * @param list
     */
    public void analyseData(ObservableList<PrintableTransaction> list) {
        PrintableTransaction lastT = null;
        PrintableTransaction lastTe = null;
        PrintableTransaction lastR = null;
        PrintableTransaction lastRe = null;
        String lastTPID = "";
        InProgress.start(this);
        try {
            // Sorting by TIM, type and number puts each type's rows of one TIM next to each other
            // in ascending order. This lets each row be compared with the previous row of the same
            // type.
            Collections.sort(list, new SortPrintableTransaction());
            for (int i = 0; i < list.size(); i++) {
                PrintableTransaction tr = list.get(i);
                // neue TIM, die Listen zurücksetzen
                if (lastTPID.isEmpty()) {
                    lastTPID = tr.getTpId() + "-" + tr.getTpIdNo();
                }
                String tp = tr.getTpId() + "-" + tr.getTpIdNo();
                // On a TIM change all previous-row references are cleared, so numbering is never
                // compared across TIMs.
                if (!tp.equals(lastTPID)) {
                    lastT = null;
                    lastTe = null;
                    lastR = null;
                    lastRe = null;
                    lastTPID = tp;
                }
                int d;

                // Clears any earlier duplicate mark so a repeated analysis starts fresh for this
                // row.
                tr.resetDoubleSeqNr();
                // Rows with any other type are skipped and do not update the previous-row
                // references.
                switch (tr.type.get()) {
                    case "T":
                        if (lastT == null) {
                            lastT = tr;
                            break;
                        }
                        // With last 5 and current 8, d=3 and two rows (6 and 7) are inserted;
                        // current 5 gives d=0 and a duplicate mark. For R and Re rows the
                        // transaction number is used here too.
                        d = tr.getSeqNoTransaction() - lastT.getSeqNoTransaction();
                        if (d != 1) {        // doppelt (0) oder Lücke ist falsch
                            // The returned index is the current row's new position, so the loop
                            // continues after any inserted rows.
                            i = handleFehltDoppelt(list, i, d, lastT);
                        }
                        lastT = tr;
                        break;
                    case "Te":
                        if (lastTe == null) {
                            lastTe = tr;
                            break;
                        }
                        d = tr.getSeqNoTransaction() - lastTe.getSeqNoTransaction();
                        if (d != 1) {        // doppelt (0) oder Lücke ist falsch
                            i = handleFehltDoppelt(list, i, d, lastTe);
                        }
                        lastTe = tr;
                        break;
                    case "R":
                        if (lastR == null) {
                            lastR = tr;
                            break;
                        }
                        d = tr.getSeqNoTransaction() - lastR.getSeqNoTransaction();
                        if (d != 1) {        // doppelt (0) oder Lücke ist falsch
                            i = handleFehltDoppelt(list, i, d, lastR);
                        }
                        lastR = tr;
                        break;
                    case "Re":
                        if (lastRe == null) {
                            lastRe = tr;
                            break;
                        }
                        d = tr.getSeqNoTransaction() - lastRe.getSeqNoTransaction();
                        if (d != 1) {        // doppelt (0) oder Lücke ist falsch
                            i = handleFehltDoppelt(list, i, d, lastRe);
                        }
                        lastRe = tr;
                        break;
                }
            }
            // Restores time order after the grouping sort. Any Exception is logged, and
            // InProgress.stopp still runs afterwards.
            Collections.sort(list, new SortTimePrintableTransaction());
        } catch (Exception e) {
            Logger.getLogger(TransactionFilter.class.getName()).log(Level.SEVERE, null, e);
        }
        InProgress.stopp(this);
    }

    /**
     * setzen von Doppelten oder Fehlenden Einträgen in die Liste
     *
     * @param list
     * @param position
     * @param n
     * @param lastT
     * @return neue Position des aktuellen Eintrags
     */
    private int handleFehltDoppelt(ObservableList<PrintableTransaction> list, int position, int n, PrintableTransaction lastT) {

        if (n == 0) {
            // The previous row is marked first, and the value that call returns is stored on the
            // current row.
            Integer k = lastT.setDoubleSeqNr(0);
            list.get(position).setDoubleSeqNr(k);
            return position;
        }
        int i = 1;
        // Inserts n-1 rows built from lastT, numbered lastT+1 upwards, each in front of the
        // current row. With last 5 and n=3, rows 6 and 7 go in, and the current row moves two
        // places right.
        while (n > 1) {
            PrintableTransaction tr = new PrintableTransaction(lastT, Integer.valueOf(Integer.decode(lastT.seqNoTransaction.get()) + i));
            list.add(position, tr);
            position++;
            n--;
            i++;
        }
        return position;
    }

    /**
     * Prüfen ob die Datenquelle ausgewählt ist
     *
     * @param prTR
     * @return
     */
    private boolean checkDataSource(PrintableTransaction prTR) {
        // All sources selected, or no selection list: every row passes. Otherwise the row's data
        // source must be among the checked ones.
        if (doCheckSources == false) {
            return true;
        }
        if (sources == null) {
            return true;
        }
        return sources.contains(prTR.getDatSource());
    }

    public TaxiAnalyse.SchichtList getSchichtList() {
        // Null until addTIMFilter has created the taxi analysis.
        if (taxiAnalyse == null) {
            return null;
        }
        return taxiAnalyse.schichtList;
    }

    public boolean isTaxiData() {
        if (taxiAnalyse == null) {
            return false;
        }
        return taxiAnalyse.size() > 0;
    }

    /**
     * TR nach TP/TPID Sortieren Type R/T
     */
    public class SortPrintableTransaction implements Comparator<PrintableTransaction> {

        @Override
        public int compare(final PrintableTransaction tr1, final PrintableTransaction tr2) {
            if (tr1 == null || tr2 == null) {
                return 0;
            }
            // Order: TP id as text, then TP id number numerically, then type as text ("R" < "Re" <
            // "T" < "Te"). Rows of the same type then compare by transaction number for T types
            // and by report number otherwise.
            boolean b = tr1.getTpId().equals(tr2.getTpId());
            if (b) {
                b = tr1.getTpIdNo().equals(tr2.getTpIdNo());
                if (b) {
                    b = tr1.type.get().equals(tr2.type.get());
                    if (b) {
                        b = tr1.type.get().startsWith("T");
                        if (b) {
                            if (tr1.getSeqNoTransaction() == null || tr2.getSeqNoTransaction() == null) {
                                return 0;
                            }
                            return (tr1.getSeqNoTransaction() - tr2.getSeqNoTransaction());
                        } else {
                            if (tr1.getSeqNoReport() == null || tr2.getSeqNoReport() == null) {
                                return 0;
                            }
                            return (Integer.valueOf(tr1.seqNoReport.get()) - Integer.valueOf(tr2.seqNoReport.get()));
                        }
                    } else {
                        return (tr1.type.get().compareTo(tr2.type.get()));
                    }
                } else {
                    // Numeric comparison, so "10" sorts after "9"; both values must be decimal
                    // strings.
                    return Integer.valueOf(tr1.getTpIdNo()) - Integer.valueOf(tr2.getTpIdNo());
                }
            } else {
                return (tr1.getTpId().compareTo(tr2.getTpId()));
            }
        }

    }

    public class SortTimePrintableTransaction implements Comparator<PrintableTransaction> {

        @Override
        public int compare(final PrintableTransaction tr1, final PrintableTransaction tr2) {
            // Delegates to the time, type and sequence order used for the final ordering in
            // analyseData.
            return TimeCompare.compare(tr1, tr2);
        }
    }

    public void doTaxiAnalyse() {
        // Requires a prior addTIMFilter call, since taxiAnalyse is null before it.
        taxiAnalyse.doAnalys();
    }

    public TaxiAnalyse getTAXIData() {
        return taxiAnalyse;
    }

    public StatistikAnalyse getStatistikData() {
        // Null until addTIMFilter has run; afterwards it holds the rows that passed the TIM and
        // date checks.
        return statistik;
    }
}
