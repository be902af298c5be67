package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Lockdown on plain Android: launchers are blocked, not disabled.
 */
@Id("lockdown")
public class GenericLockdownModule extends BaseLockdownModule {

    @Override
    protected void configure() {
        super.configure();
        bind(LockdownManager.class).to(GenericLockdownManager.class).in(Singleton.class);
    }
}
