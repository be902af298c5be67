package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@Id("lockdown")
@CompatibleMdm(Mdm.SAMSUNG_MDM4)
@CompatibleVendor(Vendor.SAMSUNG)
public class SamsungMdm4LockdownModule extends SamsungMdm2LockdownModule {

    @Override
    protected void bindLockdownManager() {
        bind(LockdownManager.class).to(SamsungMdm4LockdownManager.class).in(Singleton.class);
    }
}
