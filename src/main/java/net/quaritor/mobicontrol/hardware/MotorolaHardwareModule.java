package net.quaritor.mobicontrol.hardware;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Motorola devices report their hardware through the platform's own services, as any device does.
 */
@CompatibleVendor(Vendor.MOTOROLA)
@Id("hardware")
public class MotorolaHardwareModule extends GenericHardwareModule {
}
