package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@Id("lockdown")
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
public class LgLockdownModule extends BasePlatformSignedLockdownModule {

    @Override
    public void configure() {
        super.configure();
        bind(LockdownManager.class).to(LgLockdownManager.class).in(Singleton.class);
    }
}
