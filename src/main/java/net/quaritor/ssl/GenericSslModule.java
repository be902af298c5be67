package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

/**
 * TLS for the server links: the SSL context factory, the trust manager of the server certificate
 * kept on the device, and the platform's trust manager for the first deployment server's host.
 */
@Id("ssl")
public class GenericSslModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SslContextFactory.class).to(MobiControlSslContextFactory.class).in(Singleton.class);
        bind(LocalTrustManager.class).in(Singleton.class);
    }

    @Provides
    SystemTrustManager provideSystemTrustManager(final ConnectionSettings connectionSettings) throws NoSuchAlgorithmException {
        final List<String> servers = connectionSettings.getDeploymentServers();
        Assert.state(!servers.isEmpty(), "no deployment server is known");
        final String server = servers.get(0);
        final int colon = server.lastIndexOf(':');
        return SystemTrustManager.getInstance(colon > 0 ? server.substring(0, colon) : server);
    }
}
