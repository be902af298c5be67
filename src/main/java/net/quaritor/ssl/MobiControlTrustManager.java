package net.quaritor.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server that either the certificate kept on the device or the platform's authorities
 * trust.
 */
public class MobiControlTrustManager implements X509TrustManager {
    private final LocalTrustManager localTrustManager;
    private final SystemTrustManager systemTrustManager;

    public MobiControlTrustManager(final LocalTrustManager localTrustManager, final SystemTrustManager systemTrustManager) {
        this.localTrustManager = localTrustManager;
        this.systemTrustManager = systemTrustManager;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        try {
            localTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException local) {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException system) {
                system.addSuppressed(local);
                throw system;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        final List<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(localTrustManager.getAcceptedIssuers()));
        issuers.addAll(Arrays.asList(systemTrustManager.getAcceptedIssuers()));
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
