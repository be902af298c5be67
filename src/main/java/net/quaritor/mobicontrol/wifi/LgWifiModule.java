package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Wi-Fi through LG's MDM manager.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("wifi")
public class LgWifiModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(WiFiManager.class).to(LgWiFiManager.class).in(Singleton.class);
        bind(WifiSettingsStorage.class).in(Singleton.class);
        bind(WiFiProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WifiApplyCommandHandler.NAME).to(WifiApplyCommandHandler.class).in(Singleton.class);
    }
}
