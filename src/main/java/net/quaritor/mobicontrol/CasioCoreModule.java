package net.quaritor.mobicontrol;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The core of Casio MDM devices. Nothing the agent injects comes from Casio's settings framework,
 * so it binds nothing.
 */
@CompatibleMdm(Mdm.CASIO_MDM1)
@CompatibleVendor(Vendor.CASIO)
@Id("casio-core")
public class CasioCoreModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
