package net.quaritor.mobicontrol.lockdown;

/**
 * Base of the lockdown variants for devices where the agent may disable launchers, being
 * platform-signed or holding the vendor's management API.
 */
public abstract class BasePlatformSignedLockdownModule extends BaseLockdownModule {

    @Override
    public void configure() {
        super.configure();
    }
}
