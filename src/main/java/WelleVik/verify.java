/*
 * Checks a signature, given as hex text, over the hash held in a HashBuff, using that buffer's
 * public key and algorithm name. The hex is decoded and split into two equal halves taken as the
 * unsigned integers r and s. These are DER-encoded as a sequence and passed to
 * java.security.Signature, and the method reports 1 or -1.
 */
package WelleVik;

import DormeRel.Basic;

import DorteZo.HashBuff;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class verify {

    String TIMcertificate;

    /*@param buff  
     * @param signature hex String  
     * @return 1 if verifiy ok, -1 verifiy failed or no public key to verify
     * @throws java.security.cert.CertificateException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     * @throws java.io.IOException
     */
    public synchronized int verifydata(HashBuff buff, String signature) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException {
        // A missing key, an empty algorithm name or an empty signature returns -1 before any
        // provider or decoding work.
        if (buff.key == null) {
            return -1;
        }
        if (buff.sigAlgo.isEmpty()) {
            return -1;
        }
        if (signature.isEmpty()) {
            return -1;
        }

        // This registers Bouncy Castle on every call, and addProvider leaves the list unchanged
        // when a provider of that name is already installed. The factory lookup then throws
        // NoSuchProviderException if "BC" is not available.
        Security.addProvider(new BouncyCastleProvider());
        CertificateFactory.getInstance("X.509", "BC");
        byte[] sigtoverify = Basic.hexStringToByteArray(signature);
        Signature sgr = Signature.getInstance(buff.sigAlgo);

        sgr.initVerify(buff.key);

        // raw r||s signature converted to a DER sequence of two integers
        int size = sigtoverify.length / 2;
        // For example, a 64-byte signature gives a size of 32, with r taken from bytes 0 to 31 and
        // s from bytes 32 to 63. Signum 1 keeps both positive even when their top bit is set. An
        // odd length drops its last byte.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, org.bouncycastle.util.Arrays.copyOfRange(sigtoverify, 0, size))));
        v.add(new ASN1Integer(new BigInteger(1, org.bouncycastle.util.Arrays.copyOfRange(sigtoverify, size, 2 * size))));
        byte[] sigDer = new DERSequence(v).getEncoded();
        // The verifier is fed the stored hash bytes rather than the original data, so whether they
        // are hashed again depends on the algorithm named by sigAlgo.
        sgr.update(Basic.toPrimitives(Basic.toBytes(buff.hash)));

        boolean result = sgr.verify(sigDer);

        // Returns 1 only when the DER signature verifies, and -1 in every other case.
        return result == true ? 1 : -1;

    }

}
