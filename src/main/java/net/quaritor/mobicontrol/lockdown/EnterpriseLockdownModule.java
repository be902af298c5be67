/*
 * Guice module that adds the enterprise lockdown manager as a singleton on top of the base
 * platform-signed bindings, and on one device model also binds SamsungI815LauncherFix as a
 * singleton.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * Module for platform signed enterprise devices.
 */
@Id("lockdown")
@VendorOrPlatformSignatureRequired
public class EnterpriseLockdownModule extends BasePlatformSignedLockdownModule {

	@Override
	public void configure() {
		super.configure();
		bind(LockdownManager.class).to(EnterpriseLockdownManager.class).in(Singleton.class);

		if ("SCH-I815".equals(OsVersion.getModel()) && "samsung".equals(OsVersion.getManufacturerName())) {
			bind(SamsungI815LauncherFix.class).in(Singleton.class);
		}
	}
}
