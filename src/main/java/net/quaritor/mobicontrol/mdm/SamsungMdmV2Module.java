package net.quaritor.mobicontrol.mdm;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The MDM layer of Samsung MDM v2 and later devices. No agent code injects anything of it, so it
 * binds nothing.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("mdm")
public class SamsungMdmV2Module extends AbstractModule {
    @Override
    protected void configure() {
    }
}
