package net.quaritor.mobicontrol.vpn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * VPN profiles through the VPN policy of Samsung's enterprise SDK.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("vpn")
public class SamsungMdmV2VpnModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(VpnSettingsStorage.class).in(Singleton.class);
        bind(VpnSettingsProcessor.class).to(SamsungMdmV2VpnSettingsProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(VpnApplyCommandHandler.NAME).to(VpnApplyCommandHandler.class).in(Singleton.class);
    }
}
