package net.quaritor.mobicontrol.exchange;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("exchange")
public class LgExchangeModule extends BaseExchangeModule {
    @Override
    protected void bindUserNameCorrector() {
        bind(UserNameCorrector.class).to(UserNameBypassCorrector.class);
    }
}
