package net.quaritor.mobicontrol.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

/**
 * Helpers for distinguished names and certificate content.
 */
public final class CertificateHelper {
    private static final String COMMON_NAME = "CN";

    private CertificateHelper() {
    }

    /**
     * Gets the common name (CN) of a distinguished name such as "CN=Issuing CA, O=Example".
     *
     * @return the common name, or null when the name has none
     */
    public static String getCommonName(final String dn) {
        if (dn == null) {
            return null;
        }
        for (final String rdn : splitDn(dn)) {
            final int separator = rdn.indexOf('=');
            if ((separator > 0) && COMMON_NAME.equalsIgnoreCase(rdn.substring(0, separator).trim())) {
                return rdn.substring(separator + 1).trim();
            }
        }
        return null;
    }

    /**
     * Tells whether a name is a whole distinguished name rather than a bare common name.
     */
    public static boolean needToBeParsed(final String name) {
        return (name != null) && (name.indexOf('=') >= 0);
    }

    public static boolean isEqualCN(final String first, final String second) {
        return (first != null) && (second != null) && first.trim().equalsIgnoreCase(second.trim());
    }

    public static boolean isX509(final byte[] data) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Reads a certificate from X.509 content, or the first certificate of PKCS#12 content opened
     * with the password.
     *
     * @return the certificate, or null when the content holds none
     */
    public static Certificate getCertificate(final byte[] data, final String password) {
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
        } catch (CertificateException e) {
            return getPkcs12Certificate(data, password);
        }
    }

    private static Certificate getPkcs12Certificate(final byte[] data, final String password) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(data), (password == null) ? new char[0] : password.toCharArray());
            final Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final Certificate certificate = keyStore.getCertificate(aliases.nextElement());
                if (certificate != null) {
                    return certificate;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
        return null;
    }

    private static String[] splitDn(final String dn) {
        return dn.split("(?<!\\\\)[,;]");
    }
}
