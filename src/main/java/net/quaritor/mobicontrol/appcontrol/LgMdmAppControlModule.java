package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Application control through LG's MDM manager: installs, uninstalls, data wipes and the launch,
 * install and uninstall states of packages.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("app-control")
public class LgMdmAppControlModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(ApplicationManager.class).to(LgMdmApplicationManager.class);
        bind(ProgramControlSettings.class).in(Singleton.class);
    }
}
