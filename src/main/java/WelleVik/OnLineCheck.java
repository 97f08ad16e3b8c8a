package WelleVik;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abfragen beim Zertifikatsdienst: TIM Zertifikat holen und Sperrstatus prüfen.
 * Die Basisadresse des Dienstes steht in der System-Property timi.certserver
 * (z.B. -Dtimi.certserver=http://127.0.0.1:8089); ohne sie wird nichts abgefragt.
 */
public class OnLineCheck {

    /**
     * @return das Zertifikat (DER) oder null, wenn der Dienst keines liefert
     */
    public byte[] getTimCert(String tpId, String tpIdNo) {
        // Both parts are URL-encoded, so a slash or a space in them cannot change the path.
        return get("/cert/" + URLEncoder.encode(tpId, StandardCharsets.UTF_8) + "/" + URLEncoder.encode(tpIdNo, StandardCharsets.UTF_8));
    }

    /**
     * @return onlinevalid (gültig), notvalid (gesperrt) oder nottested (unbekannt oder keine Antwort)
     */
    public Certificats.CertState checkOnlineCert(X509Certificate cert) throws KeyStoreException {
        // The serial number is sent as lowercase hex without leading zeros.
        byte[] answer = get("/status/" + cert.getSerialNumber().toString(16));
        // No answer becomes "", which maps to nottested. trim removes a trailing newline from the
        // service.
        String state = answer == null ? "" : new String(answer, StandardCharsets.US_ASCII).trim();
        switch (state) {
            case "valid":
                return Certificats.CertState.onlinevalid;
            case "revoked":
                return Certificats.CertState.notvalid;
            default:
                return Certificats.CertState.nottested;
        }
    }

    private byte[] get(String path) {
        // The property is read on every call, so changing it at runtime takes effect on the next
        // request.
        String server = System.getProperty("timi.certserver", "");
        if (server.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
            // A 5 s connect and read limit keeps an unreachable service from blocking verification
            // indefinitely.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // Any status other than 200 is handled like no answer.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException ex) {
            // Network errors are only logged; the caller sees null as if no service were set.
            Logger.getLogger(OnLineCheck.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }
}
