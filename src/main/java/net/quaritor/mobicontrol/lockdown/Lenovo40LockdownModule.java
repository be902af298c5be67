package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Lockdown on Lenovo devices from Android 4.0 with Lenovo's management API, which disables
 * launchers the way platform-signed devices do.
 */
@Id("lockdown")
@CompatibleMdm(Mdm.LENOVO_MDM1)
@CompatiblePlatform(min = 14)
public class Lenovo40LockdownModule extends BasePlatformSignedLockdownModule {

    @Override
    public void configure() {
        super.configure();
        bind(LockdownManager.class).to(EnterpriseLockdownManager.class).in(Singleton.class);
    }
}
