/*
 * Builds the main window by loading the FXMLverify.fxml layout from this package, then setting its
 * icon and title.
 */
package melrivio;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class MelriVio extends Application {

    @Override
    public void start(Stage stage) throws Exception {

	Parent root = FXMLLoader.load(getClass().getResource("FXMLverify.fxml"));

	Scene scene = new Scene(root);

	stage.getIcons().add(new Image("melrivio/TIMi.png"));
	// This comes from the jar manifest and is null when that entry is absent, so the title then
	// ends in "null".
	String version = this.getClass().getPackage().getImplementationVersion();

	stage.setTitle("TIMi Verify v" + version);
	stage.setScene(scene);

	stage.show();
    }

    public static void main(String[] args) {
	launch(args);
    }

}
