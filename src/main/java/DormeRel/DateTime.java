/*
 * Converts between compact date and time strings (yyyyMMdd, HHmm) and display or ISO-8601 forms,
 * returning an empty string instead of failing on null or unusable input; toByteArray passes the
 * raw string to Basic.toBCD.
 */
package DormeRel;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class DateTime {

    public static List<Byte> toByteArray(String source) {
        return Basic.toBCD(source);
    }

    public static String printXMLDate(String source) {
        if (source == null) {
            return "";
        }
        // Only exactly eight characters are accepted; the yyyyMMdd input is reordered to
        // dd.MM.yyyy without checking that the parts are digits.
        if (source.length() != 8) {
            return "";
        }
        String yyyy = source.substring(0, 4);
        String mm = source.substring(4, 6);
        String dd = source.substring(6, 8);
        String date = dd + "." + mm + "." + yyyy;
        return date;
    }

    public static String printXMLTime(String source) {
        if (source == null) {
            return "";
        }
        if (source.length() != 4) {
            return "";
        }
        // Example: "0930" becomes "09:30".
        String hh = source.substring(0, 2);
        String mm = source.substring(2, 4);
        String t = hh + ":" + mm;
        return t;
    }

    public static String getJOSDate(String source) {
        if (source == null) {
            return "";
        }
        LocalDate date = null;
        // The offset form is tried first; ISO_DATE_TIME also accepts a local or zoned date-time,
        // and if both fail date stays null.
        try{
            date = LocalDate.parse(source, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        } catch(Exception ex){
            try{
                date = LocalDate.parse(source, DateTimeFormatter.ISO_DATE_TIME);
            } catch(Exception e){}
        }
        if (date == null) {
            return "";
        }
        return date.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    public static String getJOSTime(String source) {
        if (source == null) {
            return "";
        }
        LocalTime date = null;
        try{
            date = LocalTime.parse(source, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        } catch(Exception ex){
            try{
                date = LocalTime.parse(source, DateTimeFormatter.ISO_DATE_TIME);
            } catch(Exception e){}
        }
        if (date == null) {
            return "";
        }
        // Seconds and fractions are dropped, so a parsed 14:05:59 becomes "1405".
        return date.format(DateTimeFormatter.ofPattern("HHmm"));
    }

    public static String getLDate(LocalDate source) {
        if (source == null) {
            return "";
        }
        // Formats as dd.MM.yyyy for display.
        return source.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }
}
