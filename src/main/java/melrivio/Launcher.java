package melrivio;

/**
 * 
 * Launcher of Java Application as a Jar package
 * 
 */
public class Launcher {

    public static void main(String[] args) {

        // This class does not extend Application, so a plain jar can start JavaFX.
        MelriVio.main(args);

    }

}
