package net.quaritor.mobicontrol.exchange;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("exchange")
public class SamsungMdmV211ExchangeModule extends BaseSamsungExchangeModule {
}
