package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.util.Providers;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server that either the certificate kept on the device or the platform's authorities
 * trust. An injected one asks for the platform's trust manager when it checks, so it follows the
 * deployment server the settings name at that moment.
 */
public class MobiControlTrustManager implements X509TrustManager {
    private final LocalTrustManager localTrustManager;
    private final Provider<SystemTrustManager> systemTrustManager;

    public MobiControlTrustManager(final LocalTrustManager localTrustManager, final SystemTrustManager systemTrustManager) {
        this(localTrustManager, Providers.of(systemTrustManager));
    }

    @Inject
    public MobiControlTrustManager(final LocalTrustManager localTrustManager, final Provider<SystemTrustManager> systemTrustManager) {
        this.localTrustManager = localTrustManager;
        this.systemTrustManager = systemTrustManager;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        getSystemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        try {
            localTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException local) {
            try {
                getSystemTrustManager().checkServerTrusted(chain, authType);
            } catch (CertificateException system) {
                system.addSuppressed(local);
                throw system;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        final List<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(localTrustManager.getAcceptedIssuers()));
        try {
            issuers.addAll(Arrays.asList(getSystemTrustManager().getAcceptedIssuers()));
        } catch (CertificateException e) {
            // without a deployment server only the kept certificate is an issuer
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }

    private SystemTrustManager getSystemTrustManager() throws CertificateException {
        try {
            return systemTrustManager.get();
        } catch (ProvisionException e) {
            throw new CertificateException("the platform's trust manager for the deployment server is not available", e);
        }
    }
}
