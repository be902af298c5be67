package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Samsung MDM 3 and 4: the MDM 2.1 application control.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV3AppControlModule extends SamsungMdmV21AppControlModule {
}
