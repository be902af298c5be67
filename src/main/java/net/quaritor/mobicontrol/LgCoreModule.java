package net.quaritor.mobicontrol;

import com.google.inject.AbstractModule;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Guice module with LG's MDM manager, through which the LG services manage the device.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("lg-core")
public class LgCoreModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LGMDMManager.class).toInstance(LGMDMManager.getInstance());
    }
}
