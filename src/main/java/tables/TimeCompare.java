/*
 * Orders two PrintableTransactions by a minute-precision timestamp built from their date and time
 * fields, and breaks ties within the same minute by type and sequence number. When a report
 * ("R"/"Re") meets a transaction ("T"/"Te"), the report's last-transaction number is compared with
 * the transaction's number, so the report lands after the transaction it closes. Two transactions
 * compare by transaction number and two reports by report number. Null arguments, or an exception
 * in those two same-kind cases, give 0.
 */
package tables;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

/**
 * zwei Transaktionen anhand Zeit, Sequenznummer und Typ vergleichen
 */
public class TimeCompare {

    public static int compare(PrintableTransaction tr1, PrintableTransaction tr2) {
        if (tr1 == null || tr2 == null) {
            return 0;
        }
        // The time property must hold exactly four digits (HHmm): it is appended to the
        // eight-digit yyyyMMdd date, and the twelve-digit result is parsed with the yyyyMMddHHmm
        // pattern.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyyMMdd");
        String dt = tr1.date.get().format(formatter2) + tr1.time.get();
        LocalDateTime date1 = LocalDateTime.parse(dt, formatter);

        dt = tr2.date.get().format(formatter2) + tr2.time.get();
        LocalDateTime date2 = LocalDateTime.parse(dt, formatter);
        if (date1.equals(date2)) {      // gleiche Zeit
            // Transaktionen vor dem Report
            if ((tr1.getType().equals("Re") || tr1.getType().equals("R")) && (tr2.getType().equals("Te") || tr2.getType().equals("T"))) {
                // seqNoTransactionLast must hold a decimal integer here, because this branch has
                // no try/catch around parseInt.
                Integer lastSeq = Integer.parseInt(tr1.seqNoTransactionLast.getValue());
                Integer seqNr = tr2.getSeqNoTransaction();
                // An equal number returns 1 so the report sorts after its last transaction. With
                // last=17, transaction 17 gives 1, and transaction 20 gives -1, putting the report
                // before later transactions.
                if (Objects.equals(lastSeq, seqNr)) {
                    return 1;
                }
                return lastSeq.compareTo(seqNr);
            }
            if ((tr1.getType().equals("Te") || tr1.getType().equals("T")) && (tr2.getType().equals("Re") || tr2.getType().equals("R"))) {
                Integer lastSeq = Integer.parseInt(tr2.seqNoTransactionLast.getValue());
                Integer seqNr = tr1.getSeqNoTransaction();
                // Mirror of the case above: -1 keeps the transaction ahead of the report whose
                // last number it matches.
                if (Objects.equals(lastSeq, seqNr)) {
                    return -1;
                }
                return seqNr.compareTo(lastSeq);
            }
            if ((tr1.getType().equals("Te") || tr1.getType().equals("T")) && (tr2.getType().equals("Te") || tr2.getType().equals("T"))) {
                try {
                    // Any exception while reading or comparing the numbers, such as a missing
                    // value, makes the pair count as equal.
                    return tr1.getSeqNoTransaction().compareTo(tr2.getSeqNoTransaction());
                } catch (Exception e) {
                    return 0;
                }
            }
            if ((tr1.getType().equals("Re") || tr1.getType().equals("R")) && (tr2.getType().equals("Re") || tr2.getType().equals("R"))) {
                try {
                    return tr1.getSeqNoReport().compareTo(tr2.getSeqNoReport());
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        // Rows from different minutes are decided here, and so are same-minute type pairs not
        // handled above; those give 0.
        return date1.compareTo(date2);
    }
}
