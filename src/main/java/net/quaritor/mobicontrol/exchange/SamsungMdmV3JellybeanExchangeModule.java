package net.quaritor.mobicontrol.exchange;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatiblePlatform(min = 16)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("exchange")
public class SamsungMdmV3JellybeanExchangeModule extends BaseSamsungExchangeModule {
}
