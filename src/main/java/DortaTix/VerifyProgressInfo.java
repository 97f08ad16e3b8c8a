/*
 * Tracks verification progress across several files and shows it on a ProgressIndicator.
 * newFileTask registers a file with its size on disk, stateChanged moves that file's position to
 * the progress reported by its MonitoredInputStream, and the indicator shows the summed positions
 * over the summed sizes. setFinished marks a file done; once every file is done it pushes a final
 * update and forgets the list. The constructor registers the instance with InProgress.
 */
package DortaTix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;

public class VerifyProgressInfo implements MonitoredInputStream.StreamChangeListener {

    private final ProgressIndicator pI;
    private final Pane inPrg;
    /**
     * Last computed fraction, read by the runnable that update queues.
     */
    double position;
    /**
     * Matched by file name; a stream name with no entry is ignored, and with duplicate names only
     * the first entry is updated.
     */
    List<FileTask> tasks = new ArrayList<>();

    public VerifyProgressInfo(ProgressIndicator indicator, Pane vProgressInfo) {
        pI = indicator;
        pI.setProgress(0);
        inPrg = vProgressInfo;
        InProgress.setIndicator(this);
    }

    @Override
    public void stateChanged( MonitoredInputStream evt ){
        updateListe(evt);
        update();
    }

    private void updateListe( MonitoredInputStream evt ) {
        for (FileTask task : tasks) {
            if (task.name.equals(evt.name)) {
                task.position = evt.getProgress();
                break;
            }
        }
    }

    /**
     * The fraction is computed on the calling thread and applied to the indicator on the FX
     * thread.
     */
    private void update(){
        position = getProcPosition();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                pI.setProgress(position);
            }
        });
    }

    /**
     * Example: files of 300 and 100 bytes read to 150 and 100 give 250/400 = 0.625. With no files,
     * or only empty ones, it reports 1.
     */
    public double getProcPosition() {
        double all = 0;
        double current = 0;
        for (FileTask task : tasks) {
            all += task.size;
            current += task.position;
        }
        if (all == 0)
            return 1;
        return current/all;
    }

    public void newFileTask(String item) {
        FileTask ft = new FileTask(item);
        tasks.add(ft);
    }

    /**
     * Returns true only when every registered file is finished, and also when none are registered,
     * since the list is then cleared after a final update.
     */
    public boolean setFinished(String item) {
        boolean allFinished = true;
        for (FileTask task : tasks) {
            if (task.name.equals(item)) {
                task.finished = true;
                task.position = task.size;
            }
            if (task.finished == false) allFinished = false;
        }
        if (allFinished == true) {
            update();
            tasks.clear();
        }
        return allFinished;
    }

    public void reset() {
        pI.setProgress(0);
        tasks.clear();
        pI.setVisible(true);
    }

    public void hide() {
        pI.setVisible(false);
    }

    public void showInProgress(boolean b) {
        Platform.runLater(() -> inPrg.setVisible(b));
    }

    private class FileTask {
        long size;
        long position;
        boolean finished;
        String name;

        public FileTask(String fileName) {
            File f = new File(fileName);
            size = f.length();      //original file size
            position = 0;           //actual size
            finished = false;       //has finished ?
            name = fileName;        // fileName
        }
    }
}
