package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Packages for an agent signed by the device vendor or with the platform key; the install and
 * uninstall actions go through the application manager bound for such an agent, which needs no
 * user confirmation.
 */
@VendorOrPlatformSignatureRequired
@Id("packager")
public class EnterpriseMdmPackagerModule extends PcgModule {
}
