package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Lockdown through Samsung's kiosk mode and restriction policy (the restriction policy comes from
 * the Samsung core module).
 */
@Id("lockdown")
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@CompatibleVendor(Vendor.SAMSUNG)
public class SamsungMdm3LockdownModule extends SamsungMdm2LockdownModule {

    @Override
    protected void bindLockdownManager() {
        bind(LockdownManager.class).to(SamsungMdm3LockdownManager.class).in(Singleton.class);
    }
}
