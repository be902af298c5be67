package net.quaritor.ssl;

import android.util.Base64;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Trusts the server certificate kept on the device (setting Comm/ServerCertificate, the certificate
 * in DER, Base64): a server whose chain holds that certificate, or whose chain ends in a
 * certificate signed by it, is trusted.
 */
@Singleton
public class LocalTrustManager implements X509TrustManager {
    private static final StorageKey SERVER_CERTIFICATE = StorageKey.forSectionAndKey("Comm", "ServerCertificate");

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public LocalTrustManager(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        throw new CertificateException("client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        final X509Certificate trusted = getTrustedCertificate();
        if (trusted == null) {
            throw new CertificateException("no server certificate is kept on the device");
        }
        if (chain == null || chain.length == 0) {
            throw new CertificateException("the server sent no certificate");
        }
        for (int i = 0; i < chain.length; i++) {
            final X509Certificate certificate = chain[i];
            if (trusted.equals(certificate)) {
                certificate.checkValidity();
                return;
            }
            if (i + 1 < chain.length) {
                try {
                    certificate.verify(chain[i + 1].getPublicKey());
                } catch (GeneralSecurityException e) {
                    throw new CertificateException("the server certificate chain is not linked", e);
                }
            }
        }
        final X509Certificate last = chain[chain.length - 1];
        try {
            last.verify(trusted.getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new CertificateException("the server certificate is not the one kept on the device", e);
        }
        last.checkValidity();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        final X509Certificate trusted = getTrustedCertificate();
        return trusted == null ? new X509Certificate[0] : new X509Certificate[]{trusted};
    }

    private X509Certificate getTrustedCertificate() {
        final String encoded = storage.getValue(SERVER_CERTIFICATE).getString().or("");
        if (encoded.length() == 0) {
            return null;
        }
        try {
            final byte[] der = Base64.decode(encoded, Base64.DEFAULT);
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (IllegalArgumentException | CertificateException e) {
            logger.error("[LocalTrustManager][getTrustedCertificate] the kept server certificate cannot be read", e);
            return null;
        }
    }
}
