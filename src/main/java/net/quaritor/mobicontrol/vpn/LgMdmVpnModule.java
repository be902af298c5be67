package net.quaritor.mobicontrol.vpn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * VPN profiles through LG's MDM manager.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("vpn")
public class LgMdmVpnModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(VpnSettingsStorage.class).in(Singleton.class);
        bind(VpnSettingsProcessor.class).to(LgMdmVpnSettingsProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(VpnApplyCommandHandler.NAME).to(VpnApplyCommandHandler.class).in(Singleton.class);
    }
}
