package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Device actions on Casio devices with Casio's settings framework.
 */
@CompatibleMdm(Mdm.CASIO_MDM1)
@CompatibleVendor(Vendor.CASIO)
@Id("device")
public class CasioMdmDeviceModule extends BaseDeviceModule {
}
