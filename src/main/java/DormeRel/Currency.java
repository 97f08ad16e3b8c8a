/*
 * Converts amount strings held as whole cents into display text, Integer values or Long cents;
 * curInt reports bad input as null while curAdd reports it as 0.
 */
package DormeRel;

public class Currency {

    public static String curFormat(String us) {
        if(us.isEmpty()){
            return null;
        }
         try {
            if (us.startsWith("-")) {
                us = us.substring(1, us.length());
                return "-".concat(curFormat(us));
            }
            // Padding to three digits keeps at least one digit before the comma: "5" becomes "005"
            // and then "0,05", and "-1234" gives "-12,34".
            while (us.length() < 3) {
                us = "0" + us;
            }
            return us.substring(0, us.length() - 2) + "," + us.substring(us.length() - 2, us.length());
         } catch (Exception e) {
             return null;
         }
    }

    public static Integer curInt(String us) {
        if(us.isEmpty()){
            return null;
        }
        try {
            return Integer.parseInt(us);
        } catch(Exception e){
            return null;
        }
    }

    public static Integer curAdd(String us) {
        if(us.isEmpty()){
            return 0;
        }
        try {
            return Integer.parseInt(us);
        } catch(Exception e){
            return 0;
        }
    }

    public static Long curEuroToCent(String euro) {
        euro = euro.replace(",", ".");
        // Example: "12,34" becomes 12.34 and then 1234 cents.
        double cent = Math.round(Double.parseDouble(euro) * 100.000000000001);
        return (long) cent;
    }
}
