package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Packages on Samsung devices with Samsung's enterprise SDK v1; the install and uninstall actions
 * go through the application manager of that SDK.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("packager")
public class SamsungMdmV1PackagerModule extends PcgModule {
}
