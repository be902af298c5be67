package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Wi-Fi through Android's own Wi-Fi manager.
 */
@Id("wifi")
public class GenericWifiModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(WiFiManager.class).to(GenericWiFiManager.class).in(Singleton.class);
        bind(WifiSettingsStorage.class).in(Singleton.class);
        bind(WiFiProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WifiApplyCommandHandler.NAME).to(WifiApplyCommandHandler.class).in(Singleton.class);
    }
}
