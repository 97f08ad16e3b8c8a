/*
 * Turns TIM parameters, or just a producer id and certificate number, into JavaFX string
 * properties for display. A certificate is taken from the TIM or fetched through OnLineCheck,
 * parsed as X.509 with the BouncyCastle provider, and its subject, issuer, validity dates, public
 * key and a signature algorithm name are stored. The key chain is then validated, and a background
 * thread may replace that state with an online check result. cert is shared between
 * importCertificate, that thread and getCertState, which maps the state to German status text with
 * certError appended.
 */
package tables;

import DormeRel.CheckResults;

import DorteZo.TimParams;

import WelleVik.Certificats;
import WelleVik.OnLineCheck;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PrintableTIM {

    SimpleStringProperty timVersion;
    SimpleStringProperty lifeCycle;
    SimpleStringProperty tpId;
    SimpleStringProperty tpIdNo;
    SimpleStringProperty itemProfile;
    SimpleStringProperty certificate;
    PublicKey publicKey;
    SimpleStringProperty sigAlgo;
    Certificats.BasicCert cert;
    SimpleStringProperty certUser;
    SimpleStringProperty certIssuer;
    SimpleStringProperty certStartDate;
    SimpleStringProperty certEndDate;
    String certError;
    Certificats.CertState certState = Certificats.CertState.nottested;

   
    /**
     * Each constructor calls this first so every property exists and holds "" even when
     * certificate import stops early. The constructors then overwrite only some of the properties.
     */
    private void firstInit() {
        timVersion = new SimpleStringProperty("");
        lifeCycle = new SimpleStringProperty("");
        tpId = new SimpleStringProperty("");
        tpIdNo = new SimpleStringProperty("");
        itemProfile = new SimpleStringProperty("");
        certificate = new SimpleStringProperty("");
        certUser = new SimpleStringProperty("");
        certIssuer = new SimpleStringProperty("");
        certStartDate = new SimpleStringProperty("");
        certEndDate = new SimpleStringProperty("");
        publicKey = null;
        sigAlgo = new SimpleStringProperty("");
        certError="";
    }

    /**
     * The caller's TimParams is changed in place, because TIM.certificate is overwritten with any
     * online result. If the TIM has no certificate, one is fetched online before import. A failed
     * import triggers one more online fetch and a single retry whose result is ignored. For
     * example, with an empty TIM certificate and no online answer, both fetches return "", import
     * returns -1, cert stays null and getCertState reports "Zertifkat nicht gefunden" with the
     * suffix.
     */
    PrintableTIM(TimParams TIM) throws CertificateException, NoSuchProviderException {
        firstInit();
        timVersion = new SimpleStringProperty(TIM.timVersion);
        lifeCycle = new SimpleStringProperty(TIM.lifeCycle);
        tpId = new SimpleStringProperty(TIM.tpId);
        tpIdNo = new SimpleStringProperty(TIM.tpIdNo);
        itemProfile = new SimpleStringProperty(TIM.itemProfile);
        certificate = new SimpleStringProperty(Certificats.formCert(TIM.certificate));
        // The property was set from the TIM value just above and is replaced here with the fetched
        // certificate.
        if (TIM.certificate.isEmpty()) {
            // Zertifikat nicht im TIM -> aus dem Netz holen
            TIM.certificate = getOnlineZert(TIM.tpId, TIM.tpIdNo);
            certificate.setValue(Certificats.formCert(TIM.certificate));
            setCertError();
        }
        Integer res = importCertificate(TIM.certificate);
        if (res != 0) {
            // wir versuchen eine Zertifikat zu finden und zu verwenden
            TIM.certificate = getOnlineZert(TIM.tpId, TIM.tpIdNo);
            certificate.setValue(Certificats.formCert(TIM.certificate));
            setCertError();
            // wir prüfen jetzt erneut
            importCertificate(TIM.certificate);

        }

    }

    // For old Kassersystem without TIM
    PrintableTIM(String tpId, String tpIdNo) {
        firstInit();
        timVersion = new SimpleStringProperty("");
        lifeCycle = new SimpleStringProperty("");
        this.tpId = new SimpleStringProperty(tpId);
        this.tpIdNo = new SimpleStringProperty(tpIdNo);
        itemProfile = new SimpleStringProperty("");
        this.certificate = new SimpleStringProperty("");

        // Without a TIM the certificate always comes from the network, and setCertError runs
        // unconditionally, so getCertState text always carries the suffix for objects built this
        // way.
        String certificate = getOnlineZert(tpId, tpIdNo);
        this.certificate.setValue(Certificats.formCert(certificate));
        importCertificate(certificate);
        setCertError();

    }

    /**
     * Returns -1 for empty input, -10 when parsing or key handling throws, and 0 after a parse.
     * cert is cleared first, so a failed import leaves getCertState reporting that no certificate
     * was found.
     */
    private Integer importCertificate(String certificate) {

        X509Certificate icert = null;
       
        cert = null;
        if (certificate.isEmpty()) {
            return -1;
        }
        // Security.addProvider does nothing and returns -1 when a provider with the same name is
        // already installed, so repeated imports do not stack providers.
        Security.addProvider(new BouncyCastleProvider());
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (CertificateException ex) {
            Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchProviderException ex) {
            Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The input is normalised again with formCert and converted to bytes with the platform
        // default charset.
        ByteArrayInputStream in = new ByteArrayInputStream(Certificats.formCert(certificate).getBytes());

        try {
            icert = (X509Certificate) cf.generateCertificate(in);
            certUser = new SimpleStringProperty(icert.getSubjectDN().getName());
            certIssuer = new SimpleStringProperty(icert.getIssuerDN().getName());
            certStartDate = new SimpleStringProperty(icert.getNotBefore().toLocaleString());
            certEndDate = new SimpleStringProperty(icert.getNotAfter().toLocaleString());
            // extract the public Key
            try {
                publicKey = icert.getPublicKey();
            } catch (Exception e) {

                publicKey = null;
            }
            if (publicKey != null) {
                // The key is cast to an EC key. If it is not one, the outer catch returns -10
                // after subject, issuer and dates have already been set.
                ECPublicKey pk = (ECPublicKey) publicKey;
                BigInteger x = pk.getW().getAffineX();
                // the bit length depends on the curve used by that key
                if (x.bitLength() > 192) {
                    sigAlgo.set("SHA256withECDSA");

                } else {
                    sigAlgo.set("ECDSA");
                }

            }
        } catch (Exception ex) {
            Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
            return -10;
        }
        // das nun erstellte Zertifikat überprüfen

        cert = new Certificats.BasicCert(icert);
        try {
            cert.state = new Certificats().validateKeyChain(cert.cert);
        } catch (KeyStoreException ex) {
            Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
        }
        // A new thread starts for every successful import. Until it finishes, getCertState shows
        // the state from validateKeyChain.
        Thread t = new Thread(new checkCertificateState(this));
        t.start();

        return 0;
    }

    /**
     * holt das Zertifkat des Herstellers aus dem Netz
     *
     * @param tpId Kennung des Herstellers
     * @param tpIdNo Nummer des Zertifikats
     * @return das Zertifikat Base64-kodiert, leer wenn keines gefunden wurde
     */
    private String getOnlineZert(String tpId, String tpIdNo) {
        // On a null answer or an exception, importCertificate("") only clears cert and returns -1,
        // and the method returns "".
        String certificate = "";
        OnLineCheck cv = new OnLineCheck();
        try {
            byte[] onlineCert = cv.getTimCert(tpId, tpIdNo);
            if (onlineCert != null) {
                certificate = Base64.getEncoder().encodeToString(onlineCert);
            } else {
                importCertificate("");
            }
        } catch (Exception ex) {
            importCertificate("");
            Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }

    /**
     * Runs only when the offline validation gave offlinevalid or onlinevalid, and keeps the online
     * result unless it is nottested. For example, offlinevalid followed by an online onlinevalid
     * makes getCertState return "gültig".
     */
    class checkCertificateState extends Thread {

        PrintableTIM tim;

        private checkCertificateState(PrintableTIM tim) {
            this.tim = tim;
        }

        @Override
        public void run() {

            try {
                if ((cert.state == Certificats.CertState.offlinevalid) || (cert.state == Certificats.CertState.onlinevalid)) {

                    OnLineCheck cv = new OnLineCheck();
                    Certificats.CertState checkOnlineCert = cv.checkOnlineCert(cert.cert);
                    if (checkOnlineCert != Certificats.CertState.nottested) {
                        cert.state = checkOnlineCert;

                    }

                }
                // Die Signatur wird noch nicht geprüft!

            } catch (KeyStoreException ex) {
                Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * The fixed suffix is appended to every status text from getCertState. It is set whenever the
     * certificate had to come from the network.
     */
    private void setCertError() {
    
    certError=" / kein o. fehlerhaftes Zertifikat in XML Datei";

    }

    PrintableTIM getPrintableTIM() {
        return this;
    }

    public String getTimVersion() {
        return CheckResults.checkNotDefinedL(timVersion.get());
    }

    public String getLifeCycle() {
        return CheckResults.checkNotDefinedL(lifeCycle.get());
    }

    public String getTpId() {
        return CheckResults.checkNotDefinedL(tpId.get());
    }

    public String getTpIdNo() {
        return CheckResults.checkNotDefinedS(tpIdNo.get());
    }

    /**
     * Unlike most getters here, getItemProfile and getStartDate return the raw property value
     * without CheckResults.
     */
    public String getItemProfile() {
        return itemProfile.get();
    }

    public String getCertificate() {
        return CheckResults.checkNotDefinedL(certificate.get());
    }

    public PublicKey getPubKey() {
        return publicKey;
    }

    public String getSigAlgo() {
        return CheckResults.checkNotDefinedL(sigAlgo.get());
    }

    public String getCertUser() {
        return CheckResults.checkNotDefinedL(certUser.get());

    }

    public String getCertIssuer() {
        return CheckResults.checkNotDefinedL(certIssuer.get());
    }

    public String getStartDate() {
        return certStartDate.get();
    }

    public String getEndDate() {
        return CheckResults.checkNotDefinedL(certEndDate.get());

    }

    /**
     * A missing certificate is checked before a missing state, and nottested and notfound share
     * one text. Any state not matched by a case falls through to the certificate end date.
     */
    public String getCertState() {
        if (cert == null) {
            return "Zertifkat nicht gefunden" + certError;
        }
        if (cert.state == null) {
            return "nicht überprüft" + certError;
        }
        switch (cert.state) {
            case nottested:
            case notfound:
                return "nicht überprüft" + certError;
            case notvalid:
                return "ungültig" + certError;
            case invalidIssuer:
                return "ungültig unbekannter Aussteller" + certError;
            case offlinevalid:
                return "gültig (nur offline überprüft)" + certError;
            case onlinevalid:
                return "gültig" + certError;

        }
        return certEndDate.get();

    }
    /**
     * Returns null when no certificate was imported, which callers can tell apart from a real
     * state.
     */
    public Certificats.CertState validState(){
        return cert == null ? null : cert.state;
    }

}
