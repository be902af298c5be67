package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Device actions on LG devices with LG's MDM.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("device")
public class LgMdmDeviceModule extends BaseDeviceModule {
}
