package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Wi-Fi through the Wi-Fi policy of Samsung's enterprise SDK.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("wifi")
public class SamsungWifiModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(WiFiManager.class).to(SamsungWiFiManager.class).in(Singleton.class);
        bind(WifiSettingsStorage.class).in(Singleton.class);
        bind(WiFiProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WifiApplyCommandHandler.NAME).to(WifiApplyCommandHandler.class).in(Singleton.class);
    }
}
