/*
 * Copies one Item into display strings, turning its three boolean flags into "X" or an empty
 * string, and exposes getters that format prices, distances, dates and times through the Currency,
 * Way and DateTime helpers and wrap them with CheckResults before returning. The getTAXI_ getters
 * pass DSFinV-K field names through to the basic getters. getMerker joins the flags with the
 * owning transaction's delivery note into one label text, so setTransaction must run before it.
 */
package tables;

import DormeRel.CheckResults;
import DormeRel.Currency;
import DormeRel.DateTime;
import DormeRel.Way;

import DorteZo.Item;

public class PrintableItem {

    String qnt;
    String unit;
    String name;
    String discountSurcharge;
    String voucher;
    String thirdParty;
    public String price1 = "";
    public String price2 = "";
    public String price3 = "";
    public String price4 = "";
    public String price5 = "";
    public String price6 = "";
    public String startDate = "";
     public String startTime = "";
    public String dist = "";
    public String hired = "";
    public String touren = "";
    PrintableTransaction tr;

    
    public PrintableItem(Item item) {
        qnt = item.qnt;
        unit = item.unit;
        name = item.name;
        // A true flag becomes "X" and a false flag becomes "", and getMerker tests only whether
        // these strings are empty, so any non-empty marker works there.
        if (item.discountSurcharge) {
            discountSurcharge = "X";
        } else {
            discountSurcharge = "";
        }
        if (item.voucher) {
            voucher = "X";
        } else {
            voucher = "";
        }
        if (item.thirdParty) {
            thirdParty = "X";
        } else {
            thirdParty = "";
        }
        price1 = item.price1;
        price2 = item.price2;
        price3 = item.price3;
        price4 = item.price4;
        price5 = item.price5;
        price6 = item.price6;
        startDate = item.startDate;
        startTime = item.startTime;
        dist = item.dist;
        hired = item.hired;
        touren = item.touren;
    }
    
    /**
     * getMerker is the only method shown that reads tr. Calling it before this setter dereferences
     * a null reference.
     */
    public void setTransaction(PrintableTransaction tr) {
        this.tr = tr;
    }
    
    public String getQnt() {
        return qnt;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public String getDiscountSurcharge() {
        return discountSurcharge;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    /**
     * The raw price strings stay in the public fields, and formatting happens on each call.
     * Currency.curFormat runs first and checkNotDefinedO is applied to its result.
     */
    public String getPrice1() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price1));
    }

    public String getPrice2() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price2));
    }

    public String getPrice3() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price3));
    }

    public String getPrice4() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price4));
    }

    public String getPrice5() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price5));
    }

    public String getPrice6() {
        return CheckResults.checkNotDefinedO(Currency.curFormat(price6));
    }

    public String getDist() {
        return CheckResults.checkNotDefinedS(Way.wayFormat(dist));
    }
    /**
     * Returns dist without Way.wayFormat and wraps it with the O variant, while getDist formats it
     * and uses the S variant.
     */
    public String getpriDist() {
        return CheckResults.checkNotDefinedO(dist);
    }

    public String getStartDate() {
        return CheckResults.checkNotDefinedO(DateTime.printXMLDate(startDate));
    }

    public String getStartTime() {
        return CheckResults.checkNotDefinedO(DateTime.printXMLTime(startTime));
    }

    public String getHired() {
        return CheckResults.checkNotDefinedS(Way.wayFormat(hired));
    }
    /**
     * getpriHired is the unformatted counterpart of getHired and keeps the S variant.
     */
    public String getpriHired() {
        return CheckResults.checkNotDefinedS(hired);
    }

    public String getTouren() {
        return CheckResults.checkNotDefinedS(touren);
    }

    // Definition der DSFinV-K Namen
    public String getTAXI_IDENTIFIER() {
        // TAXI_IDENTIFIER comes from name and TAXI_OPERATOR from unit. Each of these getters wraps
        // a getter that already applies CheckResults, so a value can pass through two checks.
        return  CheckResults.checkNotDefinedL(getName());
    }
    public String getTAXI_OPERATOR() {
        return  CheckResults.checkNotDefinedL(getUnit());
    }
    public String getTAXI_TOT_DIST() {
        return  CheckResults.checkNotDefinedS(getDist());
    }
    public String getTAXI_TOT_DIST_HIRED() {
        return  CheckResults.checkNotDefinedS(getHired());
    }
    public String getpriTAXI_TOT_DIST() {
        return  CheckResults.checkNotDefinedS(getpriDist());
    }
    public String getpriTAXI_TOT_DIST_HIRED() {
        return  CheckResults.checkNotDefinedS(getpriHired());
    }
    public String getTAXI_TOT_HIRINGS_NO() {
        return  CheckResults.checkNotDefinedS(getTouren());
    }
    /**
     * Supplements map to price1 and the fare to price2. The _O variants apply checkNotDefinedO
     * instead of checkNotDefinedS to the same formatted value.
     */
    public String getTAXI_TOT_SUPPLEMENTS() {
        return  CheckResults.checkNotDefinedS(getPrice1());
    }
    public String getTAXI_TOT_SUPPLEMENTS_O() {
        return  CheckResults.checkNotDefinedO(getPrice1());
    }
    public String getTAXI_TOT_FARE() {
        return  CheckResults.checkNotDefinedS(getPrice2());
    }
    public String getTAXI_TOT_FARE_O() {
        return  CheckResults.checkNotDefinedO(getPrice2());
    }
    
    /**
     * Every label ends in a space, so the result keeps a trailing blank. For example, thirdParty
     * "X", voucher "", discountSurcharge "X" and an empty delivery note give "Agenturgeschäft
     * Rabatt/Aufschlag ". The result is empty when no flag is set.
     */
    public String getMerker() {
        
        String merker="";
        if(!thirdParty.isEmpty())
          merker += "Agenturgeschäft ";
        if(!voucher.isEmpty())
          merker += "Gutschein ";
        if(!discountSurcharge.isEmpty())
          merker += "Rabatt/Aufschlag ";
        // This reads the transaction set by setTransaction.
        if(!tr.getDeliverynote().isEmpty())
              merker += "Lieferschein ";

        return merker;
    }
}
