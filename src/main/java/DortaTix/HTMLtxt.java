/*
 * Builds one HTML report page by adding markup to a single string field. The constructor writes
 * the document head and opens the body, and each add method appends one complete table. getHTML
 * closes body and html only on the copy it returns. Callers construct once, call addTIM, addTAXI,
 * addTransaction and addStatistik in the order the tables should appear on the page, then read the
 * page with getHTML. addTransaction chooses between the booking and report layouts, and those
 * choose taxi or till columns by profile name; the small row helpers build header and spacer rows
 * that span ten columns.
 */
package DortaTix;

import WelleVik.Certificats;

import java.util.List;

import profile.TaxiAnalyse;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.PrintableTransaction;
import tables.StatistikAnalyse;


/**
 * Each instance holds one page. Nothing clears txt, so a second page needs a new instance, and
 * every add call changes the shared buffer.
 */
public class HTMLtxt {

    /**
     * The growing document. It starts with the head from the constructor and never holds the
     * closing body and html tags, which getHTML appends to its return value.
     */
    private String txt;
    /**
     * Each style constant opens a style attribute but leaves the quote unclosed. Callers either
     * append more CSS, such as "font-weight: bold;", before the closing \" or append the \"
     * directly; leaving out the quote runs the attribute into the following markup.
     */
    private final String kopfColor = "style=\"vertical-align: top; background-color: rgb(0, 150, 201); color: white; font-family: monospace;";
    /**
     * tabColor1 and tabColor2 are the two stripe shades. In the container loops an odd index gets
     * tabColor1 and an even index gets tabColor2, so index 0 is the darker shade.
     */
    private final String tabColor1 = "style=\"vertical-align: top; background-color: rgb(249, 249, 249); font-family: monospace;";
    private final String tabColor2 = "style=\"vertical-align: top; background-color: rgb(237, 237, 237); font-family: monospace;";
    private final String tabText = "style=\"vertical-align: top; font-family: monospace;";
    /**
     * Yellow background, used only for the computed item-hash cell when it differs from the hash
     * stored in the transaction.
     */
    private final String warnText = "style=\"vertical-align: top; background-color: rgb(255, 255, 0); font-family: monospace;";
    /**
     * Light red background, used only for the certificate-chain cell when the state is notvalid.
     */
    private final String errorText = "style=\"vertical-align: top; background-color: rgb(255, 213, 213); font-family: monospace;";

    /**
     * Every add method that opens a table with tabStart closes it with tabEnd, so each appended
     * block is one balanced table. addTAXI and addTransaction return before tabStart when they
     * have nothing to show.
     */
    private final String tabStart = "<table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"2\"\n"
            + "cellspacing=\"0\">\n"
            + "<tbody>\n";
    private final String tabEnd = "</tbody> </table>";

    /**
     * Starts the buffer with the doctype, head and opening body tag, which every later add call
     * builds on.
     */
    public HTMLtxt() {
        txt = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n"
                + "<html><head>\n"
                + "<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">"
                + "<title>TIMi Verify</title></head>"
                + "<body>\n";
    }

    /**
     * Does not change txt, so more tables can still be added after this call and a later getHTML
     * returns the longer page.
     */
    public String getHTML() {
        return (txt + "</body></html>");
    }

    /**
     * Appends a certificate summary: version in the header, then rows for TP id, subject, issuer,
     * validity period and chain state. The id cell is built as getTpId, "-", getTpIdNo. Subject
     * and issuer go through escapeHtml because they are free text.
     */
    public void addTIM(PrintableTIM tim) {
        txt += tabStart;

        txt += TabKopf("TIM" + "    Version: " + tim.getTimVersion())
                + "<tr>\n" + Spalte_3(tabColor1, "TPID - Nr")
                + Spalte_3(tabColor1, tim.getTpId() + "-" + tim.getTpIdNo())
                + "</tr>\n<tr>\n" + Spalte_3(tabColor2, "Ausgestellt für")
                + Spalte_3(tabColor2, escapeHtml(tim.getCertUser()))
                + "</tr>\n<tr>\n" + Spalte_3(tabColor1, "Ausgestellt von")
                + Spalte_3(tabColor1, escapeHtml(tim.getCertIssuer()))
                + "</tr>\n<tr>\n" + Spalte_3(tabColor2, "Gültigkeit")
                + Spalte_3(tabColor2, "von " + tim.getStartDate() + " bis " + tim.getEndDate())
                + "</tr>\n<tr>\n" + Spalte_3(tabColor1, "Zertifikatskette");

        // Only CertState.notvalid gets the red cell; every other state uses the normal stripe.
        if (tim.validState() == Certificats.CertState.notvalid) {
            txt += Spalte_3(errorText, tim.getCertState());
        } else {
            txt += Spalte_3(tabColor1, tim.getCertState());
        }
        // The spacer row is added before tabEnd so there is a gap between this table and the next
        // one.
        txt += "</tr>\n" + Leerzeile();

        txt += tabEnd;
    }

    /**
     * Appends the taxi comparison. Its columns are row label, sum from shift data and sum from
     * single trips, followed by the taximeter changes and the covered period. With no data it
     * appends nothing, not even an empty table.
     */
    public void addTAXI(TaxiAnalyse data) {
        if (data.isEmpty()) {
            return;
        }
        txt += tabStart;

        // isValidPeriod chooses the full layout. Each row compares the shift-data total with the
        // total rebuilt from trips, and the lower block shows average revenue per hired km, per
        // trip and per km, both as computed and derived from the TIM revenue.
        if (data.isValidPeriod()) {
            txt += (TabKopf("TIM" + "    Umsatz: " + data.getTAXI_TIM_FARE())
                    + "<tr>\n<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor2 + "font-weight: bold;\">   <br>\n</td>\n"
                    + "<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor1 + "font-weight: bold;\">Summe Schichtdaten<br>\n</td>\n"
                    + "<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor2 + "font-weight: bold;\">Summe Einzelfahrten<br>\n</td>\n"
                    + "</tr>\n"
                    + Taxizeile("Umsatz", data.getTAXI_Sum_FARE(), data.getTAXI_TRIP_CHARGED_CONTAINER() + " (von Containern)<br>" + data.getTAXI_TRIP_CHARGED() + " (aus Profildaten)")
                    + Taxizeile("Fahrpreis", data.getTAXI_TOT_FARE(), "")
                    + Taxizeile("Zuschläge", data.getTAXI_TOT_SUPPLEMENTS(), "")
                    + Taxizeile("Touren gesamt", data.getTAXI_TOT_HIRINGS_NO(), data.getTAXI_TE_TOUREN() + " (erfasste Fahrten)<br>" + data.getTAXI_TE_SeqNr_TOUREN() + " (aus SeqNr.)")
                    + Taxizeile("Wegstrecke besetzt", data.getTAXI_TOT_DIST_HIRED(), data.getTAXI_TRIP_DIST())
                    + Taxizeile("Wegstrecke gesamt", data.getTAXI_TOT_DIST(), "")
                    + TabKopf("Relativer Umsatz pro")
                    + Taxizeile("Besetztkilometer", data.getRe_Average_Hired() + "<br>" + data.getTIM_Average_Hired() + " (aus TIM Umsatz)", data.getTe_Average_Hired())
                    + Taxizeile("Fahrt", data.getRe_Average_tour() + "<br>" + data.getTIM_Average_tour() + " (aus TIM Umsatz)", data.getTe_Average_tour())
                    + Taxizeile("Kilometer", data.getRe_Average_TOT() + "<br>" + data.getTIM_Average_TOT() + " (aus TIM Umsatz)", "")
                    + Leerzeile());

        } else {
            // Without a valid period the header explains that at least two shift log-ons or
            // log-offs are needed. The rows and labels stay the same, but the shift-data column
            // gets empty strings, so both branches give the same grid.
            txt += (TabKopf("Bestimmen der Generalzahlen aus Schichtdaten nicht möglich!<br>\n"
                    + "Es werden mindestens zwei Schicht(an)abmeldungen benötigt.<br>\n"
                    + "Vergrößern Sie das Zeitintervall.")
                    + "<tr>\n<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor2 + "font-weight: bold;\">   <br>\n</td>\n"
                    + "<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor1 + "font-weight: bold;\">Summe Schichtdaten<br>\n</td>\n"
                    + "<td colspan=\"3\" rowspan=\"1\"\n"
                    + tabColor2 + "font-weight: bold;\">Summe Einzelfahrten<br>\n</td>\n"
                    + "</tr>\n"
                    + Taxizeile("Umsatz", "", data.getTAXI_TRIP_CHARGED())
                    + Taxizeile("Fahrpreis", "", "")
                    + Taxizeile("Zuschläge", "", "")
                    + Taxizeile("Touren gesamt", "", data.getTAXI_TE_TOUREN())
                    + Taxizeile("Wegstrecke besetzt", "", data.getTAXI_TRIP_DIST())
                    + Taxizeile("Wegstrecke gesamt", "", "")
                    + TabKopf("Relativer Umsatz pro")
                    + Taxizeile("Besetztkilometer", "", data.getTe_Average_Hired())
                    + Taxizeile("Fahrt", "", data.getTe_Average_tour())
                    + Taxizeile("Kilometer", "", "")
                    + Leerzeile());
        }

        // The header shows getTaxameterNo, and the column headings are identifier, time and report
        // sequence number of the first data.
        txt += (TabKopf("Taxameterwechsel: " + data.getTaxameterNo())
                + "<tr>\n<td colspan=\"3\" rowspan=\"1\"\n" + tabColor2
                + "font-weight: bold;\"> Taxi-Kennung  <br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"\n" + tabColor1
                + "font-weight: bold;\">Zeitpunkt<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"\n" + tabColor2
                + "font-weight: bold;\">Re Sequence Nr.<br>\n</td>\n"
                + "</tr>\n");

        // The count is unboxed in the loop condition, so a null value throws NullPointerException;
        // zero gives no rows. Entries 0 to count-1 are read by index, and only the identifier is
        // escaped.
        Integer taxNo = data.getTaxameterQnt();
        for (int i = 0; i < taxNo; i++) {
            txt += Taxizeile(escapeHtml(data.getTaxameterIdent(i)), data.getTaxameterFirstData(i), data.getTaxameterFirstReportNr(i));
        }
        txt += Leerzeile();

        // The period row pairs a three-column header cell with one cell spanning seven columns.
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Zeitraum <br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\"> "
                + data.getDuration() + "</td>\n"
                + "</tr>");

        txt += tabEnd;
    }

    /**
     * Sends "T" and "Te" to the booking layout and "R" and "Re" to the report layout. A null
     * transaction is ignored and an unknown type appends nothing. A null type string throws
     * NullPointerException from the string switch.
     */
    public void addTransaction(PrintableTransaction tr) {
        if (tr == null) {
            return;
        }
        String type = tr.getType();
        switch (type) {
            case "T":
            case "Te":
                addBuchungen(tr);
                break;
            case "R":
            case "Re":
                addReport(tr);
                break;
            default:
                break;

        }

    }

    /**
     * Appends one booking table: a header with currency, sequence number, date, time, operator and
     * stored item hash, then the item rows, the per-VAT-class container rows, the verification
     * result, the data source, the signed data and the signature, and last the computed item hash.
     */
    private void addBuchungen(PrintableTransaction tr) {
        txt += tabStart;

        // Any non-empty training value adds a spaced-out marker as bare text right after the table
        // start, before the header row.
        if (!tr.getTraining().isEmpty()) {
            txt += " T R A I N I N G";
        }

        // The stored item hash is shown in the header here and compared with the computed hash at
        // the end of this method.
        String iHash = "Hash Item " + tr.getHashTransactionItems();
        txt += (TabKopf("Buchungspositionen Transaktion <br>\nWährung: " + tr.getCurrency() + "<br>\nSeq. Nummer: "
                + tr.getStrSeqNoTransaction()
                + " Datum: " + tr.getDate() + " Zeit: " + tr.getTime() + " Bediener: " + escapeHtml(tr.getOperatorId())
                + "<br>\n<br>\n" + iHash));

        // A profile equal to "taxi" in any letter case selects trip columns; any other profile,
        // including an empty one, gets till item columns.
        if (tr.getProfile().equalsIgnoreCase("taxi")) {
            txt += taxiBuchung(tr);
        } else {
            txt += kasseBuchung(tr);
        }
        txt += (Leerzeile());

        txt += (TabKopf("TIM-Container")
                + "<tr>" + Spalte_3(tabColor1, "Umsatzsteuersatz"));
        // Three rows follow (VAT rate, turnover, VAT), each with one cell per container slot. A
        // null slot gives an empty cell, so the values of one slot stay in the same column across
        // all three rows.
        int max = tr.container.length;
        String cl;
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }

            if (tr.container[i] != null) {
                txt += "<td " + cl + tabText + "\">" + tr.container[i].getVatRate() + "<br>\n</td>";
            } else {
                txt += "<td " + cl + "\"><br></td>";
            }
        }

        txt += ("</tr>"
                + "<tr>" + Spalte_3(tabColor1, "Umsatz"));
        max = tr.container.length;
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }

            if (tr.container[i] != null) {
                txt += "<td " + cl + tabText + "\">" + tr.container[i].getTurnover() + "<br>\n</td>";
            } else {
                txt += "<td " + cl + "\"><br></td>";
            }
        }

        txt += ("</tr>"
                + "<tr>" + Spalte_3(tabColor1, "Umsatzsteuer"));
        max = tr.container.length;
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }

            if (tr.container[i] != null) {
                txt += "<td " + cl + tabText + "\">" + tr.container[i].getVat() + "<br>\n</td>";
            } else {
                txt += "<td " + cl + "\"><br></td>";
            }
        }
        txt += "</tr>";

        txt += "<tr>\n<td colspan=\"10\" rowspan=\"1\" style=\"vertical-align: top;\"><br>\n</td>\n</tr>";
        // A full-width empty row separates the container block from the verification rows.
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Verifikation<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getVresult() + "<br>\n</td>\n"
                + "</tr>");
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Datenquelle<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getDatSource() + "<br>\n</td>\n"
                + "</tr>");

        txt += "</tr>";
        txt += "<tr>\n<td colspan=\"10\" rowspan=\"1\" style=\"vertical-align: top;\"><br>\n</td>\n</tr>";
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Daten<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getVerifyData() + "<br>\n</td>\n"
                + "</tr>");
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Signatur<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getSignatur() + "<br>\n</td>\n"
                + "</tr>");
        // The two hashes are compared ignoring case, so "AB12" and "ab12" count as equal and stay
        // unhighlighted; any other difference colours the computed hash yellow.
        String iText = tabText;
        if (!tr.getHashTransactionItems().equalsIgnoreCase(tr.getHashItemList())) {
            iText = warnText;
        }
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Hash Item (berechnet)<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + iText + "\">" + tr.getHashItemList() + "<br>\n</td>\n"
                + "</tr>");

        txt += tabEnd;
    }

    /**
     * Appends one report table. For the taxi profile the taximeter block comes first. Then follow
     * the header with report sequence number, date, time and TIM life-cycle status, five rows over
     * six VAT classes, the extended totals, the first and last booking sequence numbers,
     * verification, data source, signed data and signature.
     */
    private void addReport(PrintableTransaction tr) {
        txt += tabStart;

        if (tr.getProfile().equalsIgnoreCase("taxi")) {
            txt += taxameterDaten(tr);
        }

        // seqNoReport and lifeCycle are read through get() directly into the header text.
        txt += TabKopf("Report <br>Seq. Nummer: " + tr.seqNoReport.get() + " Datum: " + tr.getDate() + " Zeit: " + tr.getTime()
                + "<br> TIM Status: " + tr.lifeCycle.get())
                + "<tr>\n<td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\"><br>\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.1\n</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.2\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.3</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.4</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.5</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.6</td>\n"
                + "</tr>";
        String cl;
        // If container is null, reading its length throws NullPointerException; the catch sets the
        // count to zero, so the row still shows its label with no value cells. The same guard is
        // repeated before each of the five rows.
        int max = 0;
        try {
            max = tr.container.length;
        } catch (Exception e) {
            max = 0;
        }

        // Rows for VAT rate, turnover, negative turnover, VAT change and overflow, one cell per
        // slot. Null slots give empty cells to keep the columns aligned under UStKl.1 to UStKl.6.
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Umsatzsteuersatz<br>\n</td>\n");
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.container[i] != null) {
                txt += "<td\n" + cl + "\">" + tr.container[i].getVatRate() + "</td>\n";
            } else {
                txt += "<td\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Umsatz<br>\n</td>\n");
        try {
            max = tr.container.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.container[i] != null) {
                txt += "<td\n" + cl + "\">" + tr.container[i].getTurnover() + "</td>\n";
            } else {
                txt += "<td\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Umsatz negativ<br>\n</td>\n");
        try {
            max = tr.container.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.container[i] != null) {
                txt += "<td\n" + cl + "\">" + tr.container[i].getTurnoverNeg() + "</td>\n";
            } else {
                txt += "<td\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Änderung UStS<br>\n</td>\n");
        try {
            max = tr.container.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.container[i] != null) {
                txt += "<td\n" + cl + "\">" + tr.container[i].getVatChange() + "</td>\n";
            } else {
                txt += "<td\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Überlauf<br>\n</td>\n");
        try {
            max = tr.container.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.container[i] != null) {
                txt += "<td\n" + cl + "\">" + tr.container[i].getOverflow() + "</td>\n";
            } else {
                txt += "<td\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        // The extended block has three headings (agency business, delivery note, training), each
        // two columns wide. Every extcontainer cell below them also spans two columns, so slot 0
        // lines up under the first heading.
        txt += "<td colspan=\"7\" rowspan=\"1\" style=\"vertical-align: top;\">\n <br>\n</td>"
                + "<tr><td colspan=\"1\" rowspan=\"1\"" + tabColor1 + "font-weight: bold;\"><br></td>"
                + "<td colspan=\"2\" rowspan=\"1\"" + tabColor2 + "font-weight: bold;\">Agenturgeschäft<br></td>"
                + "<td colspan=\"2\" rowspan=\"1\" " + tabColor1 + "font-weight: bold;\">Lieferschein</td>"
                + "<td colspan=\"2\" rowspan=\"1\"" + tabColor2 + "font-weight: bold;\">Training</td>"
                + "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Umsatz<br>\n</td>\n");
        try {
            // The same null guard as for container, here for extcontainer, so a report without
            // extended totals shows only the row labels.
            max = tr.extcontainer.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.extcontainer[i] != null) {
                txt += "<td  colspan=\"2\" rowspan=\"1\"\n" + cl + "\">" + tr.extcontainer[i].getTurnover() + "</td>\n";
            } else {
                txt += "<td  colspan=\"2\" rowspan=\"1\"\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += ("<tr><td colspan=\"1\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Überlauf<br>\n</td>\n");
        try {
            max = tr.extcontainer.length;
        } catch (Exception e) {
            max = 0;
        }
        for (int i = 0; i < max; i++) {
            if ((i % 2) != 0) {
                cl = tabColor1;
            } else {
                cl = tabColor2;
            }
            if (tr.extcontainer[i] != null) {
                txt += "<td  colspan=\"2\" rowspan=\"1\"\n" + cl + "\">" + tr.extcontainer[i].getOverflow() + "</td>\n";
            } else {
                txt += "<td  colspan=\"2\" rowspan=\"1\"\n" + cl + "\"><br></td>\n";
            }
        }
        txt += "</tr>";
        txt += "<th colspan=\"7\" rowspan=\"1\" style=\"vertical-align: top;\"><br></th><tr>\n";
        // First and last booking sequence numbers covered by this report, read through get().
        txt += ("<tr>\n<th colspan=\"2\" rowspan=\"1\"\n" + kopfColor + "\">Seq.-Nr. Erste Buchung:<br>\n</td>\n"
                + "<td colspan=\"5\" rowspan=\"1\"" + tabText + "\">" + tr.seqNoTransactionFirst.get() + "<br>\n</td>\n"
                + "</tr><tr>\n<th colspan=\"2\" rowspan=\"1\"\n" + kopfColor + "\">Seq.-Nr. Letzte Buchung:<br>\n</td>\n"
                + "<td colspan=\"5\" rowspan=\"1\"" + tabText + "\">" + tr.seqNoTransactionLast.get() + "<br>\n</td>\n"
                + "</tr>");
        txt += "<th colspan=\"7\" rowspan=\"1\" style=\"vertical-align: top;\"><br></th><tr>\n";
        txt += ("<tr>\n<th colspan=\"1\" rowspan=\"1\"\n" + kopfColor + "\">Verifikation<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getVresult() + "<br>\n</td>\n"
                + "</tr>");

        // This reads the datsource field directly, while addBuchungen uses getDatSource().
        txt += ("<tr>\n<th colspan=\"1\" rowspan=\"1\"\n" + kopfColor + "\">Datenquelle<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.datsource + "<br>\n</td>\n"
                + "</tr>");

        txt += "</tr>";
        txt += "<tr>\n<td colspan=\"10\" rowspan=\"1\" style=\"vertical-align: top;\"><br>\n</td>\n</tr>";
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Daten<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getVerifyData() + "<br>\n</td>\n"
                + "</tr>");
        txt += ("<tr>\n<th colspan=\"3\" rowspan=\"1\"\n" + kopfColor + "\">Signatur<br>\n</th>\n"
                + "<td colspan=\"7\" rowspan=\"1\"" + tabText + "\">" + tr.getSignatur() + "<br>\n</td>\n"
                + "</tr>");

        txt += tabEnd;
    }

    /**
     * Returns the till item rows instead of appending them, so addBuchungen decides where they go.
     * Columns are quantity, unit, name, six per-VAT-class prices and a flag; unit, name and flag
     * are escaped. An empty item list gives only the heading row.
     */
    String kasseBuchung(PrintableTransaction tr) {
        String t = "<tr>\n<td\n"
                + tabColor1 + "font-weight: bold;\">Anz<br>\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">Einh<br>\n</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">Bezeichnung<br>\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.1</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.2</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.3</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.4</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.5</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.6</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">Merker<br>\n</td>\n"
                + "</tr>";
        List<PrintableItem> items = tr.getItemList();
        int max = items.size();
        for (int i = 0; i < max; i++) {
            PrintableItem item = items.get(i);
            t += "<tr>\n<td\n" + tabColor1 + "\">" + item.getQnt() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + escapeHtml(item.getUnit()) + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + escapeHtml(item.getName()) + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice1() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice2() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice3() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice4() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice5() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice6() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + escapeHtml(item.getMerker()) + "<br>\n</td>\n"
                    + "</tr>";
        }
        return t;
    }

    /**
     * Builds the same ten-column grid as kasseBuchung, but the first three columns are distance,
     * start date and start time of each trip. Only the flag is escaped.
     */
    String taxiBuchung(PrintableTransaction tr) {
        String t = "<tr>\n<td\n"
                + tabColor1 + "font-weight: bold;\">Strecke<br>\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">Datum<br>\n</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">Zeit<br>\n</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.1</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.2</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.3</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.4</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">UStKl.5</td>\n"
                + "<td\n" + tabColor1 + "font-weight: bold;\">UStKl.6</td>\n"
                + "<td\n" + tabColor2 + "font-weight: bold;\">Merker<br>\n</td>\n"
                + "</tr>";
        List<PrintableItem> items = tr.getItemList();
        int max = items.size();
        for (int i = 0; i < max; i++) {
            PrintableItem item = items.get(i);
            t += "<tr>\n<td\n" + tabColor1 + "\">" + item.getDist() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getStartDate() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getStartTime() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice1() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice2() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice3() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice4() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + item.getPrice5() + "<br>\n</td>\n"
                    + "<td\n" + tabColor1 + "\">" + item.getPrice6() + "<br>\n</td>\n"
                    + "<td\n" + tabColor2 + "\">" + escapeHtml(item.getMerker()) + "<br>\n</td>\n"
                    + "</tr>";
        }
        return t;
    }

    /**
     * Shows only the first item of the list, which carries the meter identifier, driver number,
     * totals and optional shift start. An empty list gives a header that reports the data as
     * missing.
     */
    private String taxameterDaten(PrintableTransaction tr) {

        String t;

        List<PrintableItem> items = tr.getItemList();
        if (items.size() == 0) {
            t = TabKopf("Taxameterdaten <br> fehlen");
        } else {
            PrintableItem item = items.get(0);
            t = TabKopf("Taxameterdaten <br> Taxi-Kennung: " + escapeHtml(item.getTAXI_IDENTIFIER()));
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Fahrernummer<br>\n</td><td " + tabText + "\">" + escapeHtml(item.getTAXI_OPERATOR()) + "<br></td>");
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Gesamt-Wegstrecke:<br>\n</td><td " + tabText + "\">" + item.getTAXI_TOT_DIST() + "<br></td>");
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Gesamt-Wegstrecke (besetzt):<br>\n</td><td " + tabText + "\">" + item.getTAXI_TOT_DIST_HIRED() + "<br></td>");
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Gesamtzahl Touren:<br>\n</td><td " + tabText + "\">" + item.getTAXI_TOT_HIRINGS_NO() + "<br></td>");
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Gesamtsumme Zuschläge:<br>\n</td><td " + tabText + "\">" + item.getTAXI_TOT_SUPPLEMENTS() + "<br></td>");
            t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Gesamtsumme Fahrpreis:<br>\n</td><td " + tabText + "\">" + item.getTAXI_TOT_FARE() + "<br></td>");
            // The shift start date and time rows are added only when the start date is non-empty;
            // the time is not checked on its own.
            if (!item.getStartDate().isEmpty()) {
                t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Datum Schichtanmeldung:<br>\n</td><td " + tabText + "\">" + item.getStartDate() + "<br></td>");
                t += ("<tr>\n<td colspan=\"3\" rowspan=\"1\"" + tabText + "\">Zeit Schichtanmeldung:<br>\n</td><td " + tabText + "\">" + item.getStartTime() + "<br></td>");
            }
        }
        // This blank row closes the taximeter block before addReport appends its own header row.
        t += "<tr><td colspan=\"7\" rowspan=\"1\"></td></tr>";
        return t;
    }

    /**
     * Appends the data-quality table. Each row gives a total, the part from bookings and the part
     * from reports for records, verification errors, missing entries and duplicates, all taken as
     * strings from the analysis object.
     */
    public void addStatistik(StatistikAnalyse data) {
        txt += tabStart;

        txt +=  (Leerzeile()
                + TabKopf("Datenqualität ")
                + "</tr>\n<td colspan=\"3\" rowspan=\"1\"\n"
                + tabColor2 + "font-weight: bold;\">   <br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Gesamt<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"\n"
                + tabColor2 + "font-weight: bold;\">Buchungen<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"\n"
                + tabColor1 + "font-weight: bold;\">Berichte<br>\n</td>\n"
                + "</tr>\n"
                + Statistikzeile("Datensätze", data.getAll(), data.getAllTransactions(), data.getAllReports())
                + Statistikzeile("Verifikationsfehler", data.getAllnotOK(), data.getAllnotOKTransactions(), data.getAllnotOKReports())
                + Statistikzeile("Fehlend", data.getAllmissed(), data.getAllmissedTransactions(), data.getAllmissedReports())
                + Statistikzeile("Mehrfach", data.getAllmulti(), data.getAllmultiTransactions(), data.getAllmultiReports())
                + Leerzeile());

        txt += tabEnd;
    }

    /**
     * The parameter hides the txt field. Its content is inserted as is, so callers can pass <br>
     * markup and must escape free-text parts themselves.
     */
    String TabKopf(String txt) {
        return "<tr><th colspan=\"10\" rowspan=\"1\"" + kopfColor + "\">" + txt + "</th></tr>";
    }

    /**
     * String.valueOf turns null into "null" and calls toString on other objects. Only & < > " '
     * are replaced; for example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. All other characters
     * are copied unchanged.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Empty row spanning ten columns, used as a gap between blocks inside a table.
     */
    String Leerzeile() {
        return "<tr>\n<td colspan=\"10\" rowspan=\"1\"" + tabText + "\"><br>\n</td>\n</tr>";
    }

    /**
     * cl must be one of the unclosed style constants, because the closing quote is added here; txt
     * is inserted without escaping.
     */
    String Spalte_3(String cl, String txt) {
        return "<td colspan=\"3\" rowspan=\"1\"" + cl + "\">" + txt + "</td>";
    }

    /**
     * A label cell and two value cells, each three columns wide, in dark, light, dark stripes. The
     * values are inserted as is, which is why callers can join two figures with <br>.
     */
    String Taxizeile(String r1, String r2, String r3) {
        return "<tr>\n<td colspan=\"3\" rowspan=\"1\"\n" + tabColor2 + "\">" + r1 + "<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"" + tabColor1 + "\">" + r2 + "<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"" + tabColor2 + "\">" + r3 + "<br>\n</td>\n"
                + "</tr>\n";
    }

    /**
     * Like Taxizeile but with a fourth cell, so the label and the three counts (total, bookings,
     * reports) each span three columns.
     */
    String Statistikzeile(String r1, String r2, String r3, String r4) {
        return "<tr>\n<td colspan=\"3\" rowspan=\"1\"\n" + tabColor2 + "\">" + r1 + "<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"" + tabColor1 + "\">" + r2 + "<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"" + tabColor2 + "\">" + r3 + "<br>\n</td>\n"
                + "<td colspan=\"3\" rowspan=\"1\"" + tabColor1 + "\">" + r4 + "<br>\n</td>\n"
                + "</tr>\n";
    }

}
