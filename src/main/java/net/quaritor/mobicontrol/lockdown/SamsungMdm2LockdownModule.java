package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@Id("lockdown")
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@CompatibleVendor(Vendor.SAMSUNG)
public class SamsungMdm2LockdownModule extends BasePlatformSignedLockdownModule {

    @Override
    public void configure() {
        super.configure();
        bindLockdownManager();
    }

    protected void bindLockdownManager() {
        bind(LockdownManager.class).to(SamsungMdm2LockdownManager.class).in(Singleton.class);
    }
}
