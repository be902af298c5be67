package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Application control through the application policy of Samsung MDM 1.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV1AppControlModule extends BaseSamsungMdmAppControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationManager.class).to(MdmV1ApplicationManager.class).in(Singleton.class);
        bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(EnterpriseWhiteListProcessor.class).in(Singleton.class);
    }
}
