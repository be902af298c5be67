package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Device actions for an agent signed by the device vendor or with the platform key.
 */
@VendorOrPlatformSignatureRequired
@Id("device")
public class EnterpriseMdmDeviceModule extends BaseEnterpriseDeviceModule {
}
