/*
 * Starts the certificate server from stubs/certserver as a separate Java process on a free local
 * port and points the program at it through the timi.certserver system property. It then verifies
 * online.xml and checks the states the online check produces. In startServer the order matters:
 * pick a port, start the process, wait until it accepts connections, and only then set the
 * property and start JavaFX. The state helper polls because the online result arrives on another
 * thread.
 */
package WelleVik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DorteZo.SAXHandler;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tables.PrintableTIM;
import tables.TimList;
import testutil.Fixtures;

/**
 * Online-Prüfung gegen den Ersatz-Zertifikatsdienst aus stubs/certserver auf 127.0.0.1
 */
class OnLineCheckTest {

    private static Process server;

    @BeforeAll
    static void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 lets the operating system choose a free port; the socket is closed right away
            // so the child process can bind that port.
            port = s.getLocalPort();
        }
        // Uses the same java executable that runs the tests, or "java" from the PATH. The .java
        // file is run directly with the single-file source launcher.
        String java = ProcessHandle.current().info().command().orElse("java");
        server = new ProcessBuilder(java, "stubs/certserver/CertServer.java", "src/test/resources/certserver", Integer.toString(port))
                .inheritIO().start();
        // Tries up to 200 connects with 100 ms pauses, about 20 seconds. If the server never
        // answers, the loop simply ends and the assertions fail later.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("timi.certserver", "http://127.0.0.1:" + port);
        Fixtures.startFx();
    }

    @AfterAll
    static void stopServer() {
        // Clearing the property keeps later tests in the same JVM from using a server that is
        // about to be destroyed.
        System.clearProperty("timi.certserver");
        server.destroy();
    }

    private static String state(TimList tims, String tpIdNo) throws Exception {
        PrintableTIM p = tims.searchTIM("TIMI", tpIdNo);
        // Waits while the state is still offlinevalid, at most 100 × 50 ms = 5 s. After that the
        // current text is returned unchanged, so a slow online check shows up as the offline text.
        for (int i = 0; i < 100 && p.validState() == Certificats.CertState.offlinevalid; i++) {
            Thread.sleep(50);       // die Online-Prüfung läuft in einem eigenen Thread
        }
        return p.getCertState();
    }

    @Test
    void onlineStateAndFetchedCertificate() throws Exception {
        TimList tims = new TimList();
        SAXHandler handler = Fixtures.verifyXml(Fixtures.path("online.xml"), tims);

        assertEquals("gültig", state(tims, "1002"));
        assertEquals("ungültig", state(tims, "1004"));
        // das fehlende Zertifikat von TIM 1003 wurde geholt, seine Transaktionen sind gültig
        assertEquals("gültig / kein o. fehlerhaftes Zertifikat in XML Datei", state(tims, "1003"));
        // Exactly four transactions must have been read, and each must verify as "ok".
        assertEquals(4, handler.getTransactionList().getSize());
        for (int i = 0; i < 4; i++) {
            assertEquals("ok", handler.getTransactionList().getPrintableTransaction(i).getVresult());
        }
    }
}
