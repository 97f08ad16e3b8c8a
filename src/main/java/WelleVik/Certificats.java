/*
 * Loads the certificates of a bundled JCEKS key store and checks X.509 chains against them.
 * Constructing BasicCerts fills a shared static array and publishes the instance in
 * Certificats.basicCerts. It then gives each entry an offline state by walking its chain with
 * validateKeyChain, and starts one thread per entry for an online check that can lower the state
 * to notvalid. validateKeyChain finds each issuer by distinguished name in that array, checks
 * dates and the signature, and recurses until it reaches a self-issued certificate. formCert wraps
 * Base64 certificate text as PEM.
 */
package WelleVik;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class Certificats {

    /**
     * Entries start as nottested. The offline walk yields invalidIssuer, notvalid or offlinevalid,
     * and the online thread only ever writes notvalid.
     */
    public enum CertState {
        nottested, invalidIssuer, notvalid, offlinevalid, onlinevalid, notmatch, notfound, match
    };
    /**
     * The BasicCerts constructor sets this. validateKeyChain and checkOfflineState also create it
     * lazily when it is null.
     */
    public static BasicCerts basicCerts;

    public static class BasicCert {

        public X509Certificate cert;
        public CertState state;

        public BasicCert(X509Certificate cert) {
            this.cert = cert;
            this.state = CertState.nottested;
        }
    }

    public static class BasicCerts {

        /**
         * These are static, so every BasicCerts instance shares one array and one store, and each
         * construction replaces the array.
         */
        static BasicCert certs[];
        static KeyStore ks;

        public BasicCerts() throws KeyStoreException {
            BasicCerts.openKeyStore();
            // The array is sized from the store's entry count and filled in alias order. Each
            // entry's certificate is cast to X509Certificate.
            certs = new BasicCert[ks.size()];
            int i = 0;
            Enumeration<String> alias = ks.aliases();
            while (alias.hasMoreElements()) {
                certs[i++] = new BasicCert((X509Certificate) ks.getCertificate(alias.nextElement()));
            }
            // The instance must be published before checkOfflineState runs. Otherwise that method
            // and validateKeyChain would see null, construct another BasicCerts, and re-enter this
            // constructor.
            basicCerts = this;
            checkOfflineState();
            checkOnlineState();

        }

        /**
         * The store loads only once, because ks stays set after the first call. It is read from
         * the class path relative to verify. If the resource is missing, the stream is null and
         * load creates an empty store, so certs gets length zero. Load errors are only logged.
         */
        static void openKeyStore() {
            if (ks == null) {
                String storename = "zertifikate.jceks";
                char[] storepass = "timinsika".toCharArray();
                try {
                    ks = KeyStore.getInstance("JCEKS");
                } catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }

                InputStream is = verify.class.getResourceAsStream(storename);
                try {
                    ks.load(is, storepass);

                } catch (IOException | NoSuchAlgorithmException | CertificateException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Searches linearly for the first stored certificate whose subject DN equals the client's
         * issuer DN under dnEquals, and returns null if none matches. For example, an issuer
         * "CN=A,O=B" matches a stored subject "O=B,CN=A".
         */
        public static X509Certificate getIssuer(X509Certificate client) {
            int max = certs.length;
            for (int i = 0; i < max; i++) {
                if (dnEquals(client.getIssuerDN().getName(), certs[i].cert.getSubjectDN().getName())) {
                    return certs[i].cert;
                }
            }
            return null;
        }

        /**
         * Re-validates every stored entry. A null result, which validateKeyChain returns after a
         * logged crypto exception, is stored as the state too.
         */
        public static void checkOfflineState() {

            if (basicCerts == null) {
                try {
                    basicCerts = new BasicCerts();
                } catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            for (BasicCert cert : certs) {
                try {
                    // A fresh Certificats is made for each entry. It carries no instance fields,
                    // so all lookups go through the static members.
                    Certificats ct = new Certificats();
                    cert.state = ct.validateKeyChain(cert.cert);
                } catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }

        /**
         * The threads are started and not joined, so states can still change after the constructor
         * has returned.
         */
        private void checkOnlineState() {
            for (BasicCert cert : certs) {
                checkCertificateState t = new checkCertificateState(cert);
                t.start();
            }

        }

        class checkCertificateState extends Thread {

            BasicCert cert;

            private checkCertificateState(BasicCert cert) {

                this.cert = cert;
            }

            @Override
            public void run() {
                OnLineCheck cv = new OnLineCheck();
                try {
                    CertState result = cv.checkOnlineCert(cert.cert);
                    // Only a notvalid answer is recorded. Any other result leaves the offline
                    // state as it was, and exceptions are only logged.
                    if (result == CertState.notvalid) {
                        cert.state = result;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Compares two DNs as sets of "type -> value" strings, ignoring RDN order: it requires
         * equal size and every RDN of the first to be present in the second. For example,
         * "CN=A,O=B" equals "O=B,CN=A", but "CN=A" and "CN=a" differ, because values are compared
         * as text. A name that cannot be parsed gives false.
         */
        static boolean dnEquals(String dn1, String dn2) {
            try {
                LdapName ldapDN1 = new LdapName(dn1);
                LdapName ldapDN2 = new LdapName(dn2);
                if (ldapDN1.size() != ldapDN2.size()) {
                    return false;
                }

                for (Rdn rdn : ldapDN1.getRdns()) {
                    String s1 = rdn.getType() + " -> " + rdn.getValue();
                    boolean result = false;
                    for (Rdn rdn2 : ldapDN2.getRdns()) {
                        String s2 = rdn2.getType() + " -> " + rdn2.getValue();
                        if (s1.equals(s2)) {
                            result = true;
                            break;
                        }
                    }
                    if (!result) {
                        return false;
                    }
                }
                return true;
            } catch (InvalidNameException ex) {
                return false;
            }

        }
    }

    /**
     * Wraps the two-argument overload and creates the shared store on first use. Any crypto
     * exception is logged, and null is returned instead of a state.
     */
    public CertState validateKeyChain(X509Certificate cert) throws KeyStoreException {
        try {
            if (basicCerts == null) {
                basicCerts = new BasicCerts();
            }

            return validateKeyChain(cert, basicCerts);
        } catch (CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | SignatureException | NoSuchProviderException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Walks the chain recursively. It looks up the issuer and requires the client's notBefore to
     * lie within the issuer's validity. It then verifies the client's signature with the issuer's
     * key, and either stops at a self-issued certificate with offlinevalid or repeats with the
     * issuer as the client. trustedCerts is passed along, but the issuer lookup uses the static
     * array.
     */
    @SuppressWarnings("empty-statement")
    public CertState validateKeyChain(X509Certificate client, BasicCerts trustedCerts) throws CertificateException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, SignatureException, NoSuchProviderException {

        X509Certificate issuer = BasicCerts.getIssuer(client);
        if (issuer == null) {
            return CertState.invalidIssuer;
        }
        // Any result other than 1 ends the walk with notvalid: -1 means the issuer had expired at
        // that time, and 0 means it was not yet valid.
        if (verifyDateTime(client, issuer) != 1) {
            return CertState.notvalid;
        }
        PublicKey publicKey = issuer.getPublicKey();
        Signature sgr = Signature.getInstance(client.getSigAlgName());

        byte[] signature = client.getSignature();
        byte[] tbs = client.getTBSCertificate();

        boolean result;
        // The test reads the issuer's own issuer DN, so this branch is taken when the certificate
        // above the issuer is named with a "CN=PTB " or "CN=ADM " prefix.
        if (isPTBcertificate(issuer)) {
            // PTB/ADM issued: compare the SHA-1 of the TBS data with the RSA-decrypted signature
            result = Arrays.equals(SHA1(tbs), decodeRSA(publicKey, signature));
        } else {
            sgr.initVerify(publicKey);
            sgr.update(tbs);
            result = sgr.verify(signature);
        }
        if (result) {
            // A certificate whose issuer and subject DNs match ends the recursion, and this is
            // what stops the walk at a root.
            if (BasicCerts.dnEquals(client.getIssuerDN().getName(), client.getSubjectDN().getName())) {
                return CertState.offlinevalid;
            }
            return validateKeyChain(issuer, trustedCerts);
        } else {
            return CertState.notvalid;
        }
    }

    /**
     * Returns 1 when cert's notBefore falls within anker's validity period, -1 if anker had
     * expired by that instant, and 0 if anker was not yet valid then.
     */
    int verifyDateTime(X509Certificate cert, X509Certificate anker) {
        try {
            anker.checkValidity(cert.getNotBefore());
        } catch (CertificateExpiredException ex) {
            return -1;
        } catch (CertificateNotYetValidException ex) {
            return 0;
        }
        return 1;
    }

    /**
     * Parses date as eight digits for year, month and day, then checks cert at midnight of that
     * day in the default time zone. A parse failure and expiry both give -2, and not-yet-valid
     * gives -3.
     */
    int verifyDateTime(X509Certificate cert, String date) {
        Date parse;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            parse = formatter.parse(date);
        } catch (ParseException ex) {
            return -2;
        }
        try {
            cert.checkValidity(parse);

        } catch (CertificateExpiredException ex) {
            return -2;
        } catch (CertificateNotYetValidException ex) {
            return -3;
        }
        return 1;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the TBS bytes, which the PTB path compares with the
     * decrypted signature.
     */
    byte[] SHA1(byte[] tbs) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(tbs);
        return md.digest();
    }

    /**
     * Applies the issuer's public key to the signature with PKCS#1 v1.5 padding and returns the
     * recovered content. On padding or block-size errors it logs and returns null, and
     * Arrays.equals against null then yields false.
     */
    byte[] decodeRSA(PublicKey publicKey, byte[] byteData) {
        byte[] decryptedByteData = null;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            decryptedByteData = cipher.doFinal(byteData);
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        return decryptedByteData;
    }

    /**
     * This is a plain prefix test that includes the trailing space, so "CN=PTB Root" matches but
     * "CN=PTBX" does not.
     */
    private boolean isPTBcertificate(X509Certificate cert) {
        String s = cert.getIssuerDN().getName();
        return s.startsWith("CN=PTB ") || s.startsWith("CN=ADM ");
    }

    /**
     * Inserts a line break before every 64th character, counting from index 0. For example, 130
     * characters become lines of 64, 64 and 2 between the header and footer, all with CRLF breaks.
     */
    public static String formCert(String certificate) {
        String certString = "-----BEGIN CERTIFICATE-----";
        for (int i = 0; i < certificate.length(); i++) {
            if (i % 64 == 0) {
                certString = certString + "\r\n";
            }
            certString = certString + certificate.charAt(i);
        }
        return certString + "\r\n-----END CERTIFICATE-----";
    }
}
