/*
 * Opens a new window from the FXMLcharts.fxml layout, gives it a title and an icon, passes the
 * TransactionTabs to that layout's FXMLchartsController and shows the window, which it also
 * returns.
 */
package DortaTix;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class Charts
{
    public Stage showTaxiCharts(TransactionTabs transactionTabs) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("FXMLcharts.fxml"));

        Pane load = loader.load();
        Scene scene = new Scene(load);
        Stage chartsstage = new Stage();
        chartsstage.setScene(scene);
        chartsstage.getIcons().add(new Image("melrivio/TIMi.png"));
        chartsstage.setTitle("TIMi Verify Charts");
        chartsstage.setScene(scene);

        // getController() returns the controller only after load() has run, so initData has to
        // come after the load.
        FXMLchartsController controller = loader.getController();
        controller.initData(transactionTabs);

        chartsstage.show();
        return chartsstage;
    }
}
