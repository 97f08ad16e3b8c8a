/*
 * Formats a distance given in whole metres: below 1000 as metres, otherwise as kilometres with a
 * comma and trailing zeros removed.
 */
package DormeRel;

public class Way {

    public static String wayFormat(String us) {
        if(us.isEmpty()){
            return "";
        }
        if (us.startsWith("-")) {
            us = us.substring(1, us.length());
            return "-".concat(wayFormat(us));
        }
        while (us.startsWith("0") && us.length()>1) {
            us = us.substring(1, us.length());
        }
        if (us.length() < 4) {
            return us.concat("m");
        }
        us = us.substring(0, us.length() - 3) + "," + us.substring(us.length() - 3, us.length());
        // Example: "01500" becomes "1,500" then "1,5km"; "2000" loses all decimals and the comma,
        // giving "2km".
        while (us.endsWith("0")) {
            us = us.substring(0, us.length() - 1);
        }
        if (us.endsWith(",")) {
            us = us.substring(0, us.length() - 1);
        }
        return us.concat("km");
    }
}
