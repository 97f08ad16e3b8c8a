/*
 * Static helpers shared by the tests. They start the JavaFX toolkit once per JVM, run code on the
 * FX thread and wait for it, and build absolute fixture paths. They also parse an XML file through
 * SAXHandler into a given TimList and find a transaction by type, TIM number and sequence.
 */
package testutil;

import DortaTix.VerifyProgressInfo;

import DorteZo.SAXHandler;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;

import javax.xml.parsers.SAXParserFactory;

import tables.PrintableTransaction;
import tables.TimList;
import tables.TransactionList;

/**
 * Hilfen für die Tests: JavaFX starten, Testdaten finden, eine Datei wie VerifyStarter verifizieren
 */
public class Fixtures {

    public static void startFx() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        try {
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyRunning) {
            started.countDown();
        }
        started.await(10, TimeUnit.SECONDS);
        // Keeps the toolkit alive after a test closes its last window, so later tests can still
        // use it.
        Platform.setImplicitExit(false);
        onFx(() -> new VerifyProgressInfo(new ProgressIndicator(), new Pane()));
    }

    public static void onFx(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        // The await result is ignored and exceptions from r stay on the FX thread, so neither a
        // timeout nor a failure reaches the caller.
        done.await(30, TimeUnit.SECONDS);
    }

    public static String path(String name) {
        // Resolved against the working directory, so tests must run from the project root.
        return new File("src/test/resources/fixtures/" + name).getAbsolutePath();
    }

    // wie VerifyStarter.taskVerifyFile, ohne Oberfläche
    public static SAXHandler verifyXml(String file, TimList tims) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXHandler handler = new SAXHandler();
        handler.parseResults.fileName = file;
        // The file name and the TimList are set on the handler before parsing, which fills both
        // the TimList and the handler's transaction list.
        handler.setTIMList(tims);
        factory.newSAXParser().parse(new File(file), handler);
        return handler;
    }

    public static PrintableTransaction find(TransactionList list, String type, String tpIdNo, int seq) {
        for (int i = 0; i < list.getSize(); i++) {
            PrintableTransaction t = list.getPrintableTransaction(i);
            // Reports are matched by their report sequence and other types by their transaction
            // sequence. A null sequence never equals the boxed seq, and null is returned if
            // nothing matches.
            Integer s = type.startsWith("R") ? t.getSeqNoReport() : t.getSeqNoTransaction();
            if (t.getType().equals(type) && t.getTpIdNo().equals(tpIdNo) && Integer.valueOf(seq).equals(s)) {
                return t;
            }
        }
        return null;
    }
}
