package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * TLS for the server links: the SSL context factory and the trust manager of the server
 * certificate kept on the device.
 */
@Id("ssl")
public class GenericSslModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SslContextFactory.class).to(MobiControlSslContextFactory.class).in(Singleton.class);
        bind(LocalTrustManager.class).in(Singleton.class);
    }
}
