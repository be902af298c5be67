package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.module.Id;

/**
 * Device actions on a device without a vendor management API.
 */
@Id("device")
public class GenericDeviceModule extends BaseDeviceModule {
}
