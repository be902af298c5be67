package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Wi-Fi proxy support. Nothing in the agent injects a Wi-Fi proxy type yet, so it binds nothing.
 */
@Id("wifi-proxy")
public class WifiProxyModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
