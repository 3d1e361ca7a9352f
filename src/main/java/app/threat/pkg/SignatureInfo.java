/*
 * Reads the first signing certificate of an app and exposes its fingerprints, serial number and
 * distinguished names as strings. The constructor picks a signature array, keeps its first entry
 * and parses those bytes as an X.509 certificate, and each getter computes its value once from
 * that and caches it. When a step fails the underlying field stays null and the getters return an
 * empty string.
 */
package app.threat.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import app.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureInfo {
    public X509Certificate certificate;
    public String serialNumber;
    public String md5;
    public String sha1;
    public String sha256;
    public String subjectDn;
    public String issuerDn;
    public String publicKey;
    public Signature signature; // first signature

    public SignatureInfo(PackageInfo packageInfo) {

        // From Android 9 signingInfo is used: the current content signers when there are several,
        // otherwise the certificate history; earlier versions use the legacy signatures array.
        Signature[] sigs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                packageInfo.signingInfo.hasMultipleSigners() ?
                        packageInfo.signingInfo.getApkContentsSigners() :
                        packageInfo.signingInfo.getSigningCertificateHistory() :
                packageInfo.signatures;

        try {
            // An empty array, a null signingInfo or unparseable bytes all land in the catch,
            // leaving signature or certificate null.
            this.signature = sigs[0];
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) certificateFactory
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Digests the same encoded bytes the constructor parses as the certificate, so the hex result
     * is a certificate fingerprint for the named algorithm.
     */
    public final String computeHash(String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] sigBytes = signature.toByteArray();
            digest.update(sigBytes);
            return CommonUtils.toHexString(digest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public String getIssuerDn() {
        if (issuerDn == null) {
            try {
                // All spaces are removed, e.g. "CN=Foo Bar, O=Org" becomes "CN=FooBar,O=Org".
                issuerDn = certificate.getIssuerDN().toString().replace(" ", "");
            } catch (Exception ex) {
                issuerDn = "";
            }
        }
        return issuerDn;
    }

    public String getMd5() {
        if (md5 == null) {
            md5 = computeHash("MD5");
        }
        return md5;
    }

    public String getSerialNumber() {
        if (serialNumber == null) {
            try {
                // Rendered in base 16, e.g. serial 255 gives "ff".
                serialNumber = certificate.getSerialNumber().toString(16);
            } catch (Exception ex) {
                serialNumber = "";
            }
        }
        return serialNumber;
    }

    public String getSubjectDn() {
        if (subjectDn == null) {
            try {
                subjectDn = certificate.getSubjectDN().toString().replace(" ", "");
            } catch (Exception ex) {
                subjectDn = "";
            }
        }
        return subjectDn;
    }
}
