package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Application control through the application policy of Samsung MDM 2: one MdmV2ApplicationManager
 * also stops applications and reports the running ones.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM2)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV2AppControlModule extends BaseSamsungMdmAppControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(MdmV2ApplicationManager.class).in(Singleton.class);
        bind(ApplicationManager.class).to(MdmV2ApplicationManager.class);
        bind(MdmApplicationControlManager.class).to(MdmV2ApplicationManager.class);
        bind(ApplicationInfoManager.class).to(MdmV2ApplicationManager.class);
        bindWhiteListProcessor();
    }

    protected void bindWhiteListProcessor() {
        bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(EnterpriseWhiteListProcessor.class).in(Singleton.class);
    }
}
