package net.quaritor.mobicontrol.mdm;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The MDM layer of Motorola devices. No agent code injects anything of it, so it binds nothing.
 */
@CompatibleVendor(Vendor.MOTOROLA)
@Id("mdm")
public class MotorolaMdmModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
