package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Samsung MDM 2.1: as MDM 2, with the whitelist that changes only the launch states that differ.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV21AppControlModule extends SamsungMdmV2AppControlModule {
    @Override
    protected void bindWhiteListProcessor() {
        bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(Mdm21WhiteListProcessor.class).in(Singleton.class);
    }
}
