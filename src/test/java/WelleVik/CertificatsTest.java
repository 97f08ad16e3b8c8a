/*
 * Feeds DER certificate files from the test resources through TimList.finishTIM and checks both
 * the returned code and the certificate state text that the same TimList then reports for that
 * TIM. Return 0 comes with the offline-valid state and also with the unknown-issuer rejection.
 * Return -1 comes with a bad signature and with a certificate issued before the root.
 */
package WelleVik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DorteZo.TimParams;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import tables.TimList;

/**
 * Zertifikatskette offline, wie TimList.finishTIM sie für ein timParams prüft
 */
class CertificatsTest {

    /**
     * One static TimList is shared by both helpers, so state() finds the entry that finish() has
     * just registered; each case uses its own tpIdNo so entries do not overwrite each other.
     */
    private static final TimList tims = new TimList();

    private static int finish(String tpIdNo, String derFile) throws Exception {
        TimParams tim = new TimParams();
        tim.tpId = "TIMI";
        tim.tpIdNo = tpIdNo;
        // The certificate is passed as Base64 of the raw DER bytes, read relative to the working
        // directory, so the tests must run from the project root.
        tim.certificate = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/test/resources/" + derFile)));
        return tims.finishTIM(tim);
    }

    private static String state(String tpIdNo) {
        return tims.searchTIM("TIMI", tpIdNo).getCertState();
    }

    @Test
    void chainAgainstTrustedRoots() throws Exception {
        assertEquals(0, finish("1001", "certserver/TIMI_1001.der"));
        assertEquals("gültig (nur offline überprüft)", state("1001"));

        // An unknown issuer still returns 0, so only the state text shows the rejection.
        assertEquals(0, finish("2001", "certs/unbekannter_aussteller.der"));
        assertEquals("ungültig unbekannter Aussteller", state("2001"));

        // Aussteller nur "CN=TIMi Verify Stand-in Root": ein Teil des Namens der Root ist nicht die Root
        assertEquals(0, finish("2004", "certs/teilname_aussteller.der"));
        assertEquals("ungültig unbekannter Aussteller", state("2004"));

        assertEquals(-1, finish("2002", "certs/falsche_signatur.der"));
        assertEquals("ungültig", state("2002"));

        // vor Beginn der Gültigkeit der Root ausgestellt
        assertEquals(-1, finish("2003", "certs/vor_der_root.der"));
        assertEquals("ungültig", state("2003"));
    }
}
