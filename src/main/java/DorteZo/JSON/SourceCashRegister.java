/*
 * Declares no fields or methods, so an instance carries no data.
 */
package DorteZo.JSON;

public class SourceCashRegister {

}
