package net.quaritor.ssl;

import com.google.inject.Singleton;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.util.Assert;

/**
 * <code>MobiControlSslContextFactory</code> class responsible for creating
 * <code>SSLContext</code>.
 * <code>SSLContext</code> instance is initialized with a wrapping <code>X509TrustManager</code>
 *
 */
@Singleton
public class MobiControlSslContextFactory implements SslContextFactory {

        /**
         * MobiControl system trusted SSL SSLContext
         *
         * this context supports default System trusted CAs
         *
         * @param hostName String expected server host name
         * @return {@link SSLContext javax.net.ssl.SSLContext}
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private static SSLContext createSslSystemTrustedContext(String hostName) throws NoSuchAlgorithmException, KeyManagementException {
            // Only the system trust manager, bound to hostName, decides whether the server is
            // trusted.
            return initSSLContextWrapper(SystemTrustManager.getInstance(hostName));
        }

        /**
         * MobiControl trusted certificates SSL SSLContext
         *
         * this context combines the local trust manager
         * with the system trust manager
         *
         * @param hostName String expected server host name
         * @return {@link SSLContext javax.net.ssl.SSLContext}
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private static SSLContext createSslMobiControlTrustedContext(String hostName) throws NoSuchAlgorithmException, KeyManagementException {
            // The local trust manager is fetched from the injector on every call. The combined
            // manager pairs it with a system manager for the same host.
            LocalTrustManager trustManager = BaseApplication.getInjector().getInstance(LocalTrustManager.class);
            MobiControlTrustManager mobiControlTrustManager = new MobiControlTrustManager(trustManager,
                    SystemTrustManager.getInstance(hostName));
            return initSSLContextWrapper(mobiControlTrustManager);
        }

        /**
         * Wraps the {@link X509TrustManager javax.net.ssl.X509TrustManager}
         * into <code>SSLContext</code>
         *
         * @param mobiControlTrustManager {@link X509TrustManager javax.net.ssl.X509TrustManager}
         * @return {@link SSLContext javax.net.ssl.SSLContext}
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private static SSLContext initSSLContextWrapper(X509TrustManager mobiControlTrustManager) throws NoSuchAlgorithmException, KeyManagementException {
            TrustManager[] trustManagers = new TrustManager[1];
            // With no key managers, the context presents no client certificate.
            KeyManager[] kms = null;
            trustManagers[0] = mobiControlTrustManager;
            SSLContext originalTls = SSLContext.getInstance("TLS");
            // The single supplied trust manager replaces the platform default, so every server
            // trust decision goes through it.
            originalTls.init(kms, trustManagers, new SecureRandom());
            return originalTls;
        }

        /**
         * Returns the {@link SSLContext javax.net.ssl.SSLContext} instance,
         * if the second argument of this method is <code>true</code>
         * then <code>createSslMobiControlTrustedContext</code> is called,
         * otherwise system default <code>createSslSystemTrustedContext</code>
         *
         * @param hostName String expected server host name
         * @param useCustomVerification boolean flag to control the logic
         * @return {@link SSLContext javax.net.ssl.SSLContext}
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         *
         * @see <code>createSslMobiControlTrustedContext</code>
         * @see <code>createSslSystemTrustedContext</code>
         */
        @Override
        public SSLContext getContext(String hostName,
                                 boolean useCustomVerification) throws NoSuchAlgorithmException, KeyManagementException {
            // This fails before any context is built, because both paths bind trust checks to this
            // host name.
            Assert.notNull(hostName, "hostName should not be null");
            // Every call builds a new SSLContext; nothing is cached despite the singleton scope.
            return useCustomVerification
                ? createSslMobiControlTrustedContext(hostName)
                : createSslSystemTrustedContext(hostName);
        }
    }
