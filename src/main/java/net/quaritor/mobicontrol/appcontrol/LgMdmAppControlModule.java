package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Application control through LG's MDM manager: installs, uninstalls, data wipes and the launch,
 * install and uninstall states of packages.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("app-control")
public class LgMdmAppControlModule extends BaseMdmAppControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationManager.class).to(LgMdmApplicationManager.class);
        bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(EnterpriseWhiteListProcessor.class).in(Singleton.class);
    }
}
