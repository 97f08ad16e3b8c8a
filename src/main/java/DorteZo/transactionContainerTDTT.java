/*
 * Holds a turnover and a negative turnover as text, both starting as "" until setData stores
 * values passed through Basic.checkNullValue.
 */
package DorteZo;

import DormeRel.Basic;

class transactionContainerTDTT {
    
    public String turnover = "";
    public String turnoverNeg = "";

    
    public transactionContainerTDTT() {
    }
    
    /**
     * Both arguments go through Basic.checkNullValue before they are stored, so null handling is
     * decided there.
     */
    void setData(String turnover, String turnoverNeg){
        this.turnover = Basic.checkNullValue(turnover);
        this.turnoverNeg = Basic.checkNullValue(turnoverNeg);
    }
    
}
