/*
 * Times a verification run: start clears the text area and records the start, and stopp records
 * the end and writes the elapsed minutes and seconds.
 */
package DortaTix;

import DormeRel.Basic;

import java.time.Duration;
import java.time.LocalDateTime;

import javafx.scene.control.TextArea;

public class VerifyResultInfo {

    TextArea vInfo;

    private LocalDateTime startZeit;
    private LocalDateTime stoppZeit;

    public VerifyResultInfo(TextArea vInfo) {
        this.vInfo = vInfo ;

        clear();
    }

    public void clear() {
        vInfo.setText("");
    }

    public void start() {
        clear();
        startZeit = LocalDateTime.now();
    }


    public void stopp( ) {
        stoppZeit = LocalDateTime.now();
        showResults();
    }

    /**
     * Needs start and stopp to have run first. Minutes are not capped at 59: 3725 seconds give 62
     * minutes and 5 seconds.
     */
    public void showResults() {

        Duration duration = Duration.between(startZeit,stoppZeit);
        int minutes = (int) (duration.getSeconds() / 60);
        int seconds = (int) (duration.getSeconds() % 60);

        vInfo.setText("Verifikationsdauer " +
                Basic.twoDigitString(minutes) + ":" + Basic.twoDigitString(seconds) + "min");
    }
}
