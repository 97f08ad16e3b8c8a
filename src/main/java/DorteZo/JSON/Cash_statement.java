/*
 * Empty type for the cash_statement JSON object; none of that object's contents are mapped into
 * fields here.
 */
package DorteZo.JSON;

class Cash_statement {

}
