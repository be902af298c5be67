package net.quaritor.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Trusts what the platform's certificate authorities trust, for one host: the server certificate
 * must also name that host (a DNS or IP subject alternative name, or the common name when the
 * certificate has no DNS name).
 */
public class SystemTrustManager implements X509TrustManager {
    private static final int SAN_DNS = 2;
    private static final int SAN_IP = 7;
    private static final Pattern COMMON_NAME = Pattern.compile("(?:^|,)\\s*CN=([^,]*)", Pattern.CASE_INSENSITIVE);

    private final X509TrustManager platform;
    private final String hostName;

    private SystemTrustManager(final X509TrustManager platform, final String hostName) {
        this.platform = platform;
        this.hostName = hostName;
    }

    public static SystemTrustManager getInstance(final String hostName) throws NoSuchAlgorithmException {
        Assert.notNull(hostName, "hostName should not be null");
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (final TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return new SystemTrustManager((X509TrustManager) manager, hostName);
                }
            }
        } catch (KeyStoreException e) {
            throw new NoSuchAlgorithmException("the platform trust store cannot be opened", e);
        }
        throw new NoSuchAlgorithmException("the platform has no X.509 trust manager");
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
        if (!namesHost(chain[0])) {
            throw new CertificateException(String.format("the server certificate does not name %s", hostName));
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    private boolean namesHost(final X509Certificate certificate) throws CertificateParsingException {
        final String host = hostName.toLowerCase(Locale.US);
        boolean hasDnsName = false;
        final Collection<List<?>> names = certificate.getSubjectAlternativeNames();
        if (names != null) {
            for (final List<?> entry : names) {
                final int kind = (Integer) entry.get(0);
                final String name = String.valueOf(entry.get(1)).toLowerCase(Locale.US);
                if (kind == SAN_DNS) {
                    hasDnsName = true;
                    if (matches(name, host)) {
                        return true;
                    }
                } else if (kind == SAN_IP && name.equals(host)) {
                    return true;
                }
            }
        }
        if (hasDnsName) {
            return false;
        }
        final Matcher commonName = COMMON_NAME.matcher(certificate.getSubjectX500Principal().getName());
        while (commonName.find()) {
            if (matches(commonName.group(1).trim().toLowerCase(Locale.US), host)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(final String pattern, final String host) {
        if (pattern.startsWith("*.")) {
            final int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return pattern.equals(host);
    }
}
