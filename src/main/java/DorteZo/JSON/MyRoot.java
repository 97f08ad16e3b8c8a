/*
 * Root wrapper whose single field, named after the JSON key, receives the cash_point_closing
 * object.
 */
package DorteZo.JSON;

public class MyRoot {

    public Cash_point_closing cash_point_closing;

}
