package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Device actions on Samsung devices with Samsung's enterprise SDK v1.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("device")
public class SamsungMdmV1DeviceModule extends BaseEnterpriseDeviceModule {
}
