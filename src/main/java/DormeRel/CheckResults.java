/*
 * Null-safe helpers for displaying parsed values: null becomes an empty string, and
 * checkNotDefinedL, S and O replace a null or empty value with "unbestimmt", "?" or ""
 * respectively.
 */
package DormeRel;

public class CheckResults {

    public static String checkNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    public static Integer checkEmptyInt(String s) {
        // Null, empty, non-numeric or out-of-int-range input all end in the catch and give null.
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static String checkNotDefinedL(String s) {
        String h = checkNull(s);
        if (h.isEmpty()) {
            return "unbestimmt";
        } else {
            return h;
        }
    }

    public static String checkNotDefinedS(String s) {
        String h = checkNull(s);
        if (h.isEmpty()) {
            return "?";
        } else {
            return h;
        }
    }

    public static String checkNotDefinedO(String s) {
        String h = checkNull(s);
        if (h.isEmpty()) {
            return "";
        } else {
            return h;
        }
    }
}
