package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.WipeableFeatureProcessor;

/**
 * Applies the server's lockdown settings: a kiosk section puts the device into lockdown with the
 * current profile, and without one a running lockdown is stopped, as on the feature rollback.
 */
public class LockdownProcessor extends WipeableFeatureProcessor {
    private final LockdownManager lockdownManager;
    private final LockdownStorage lockdownStorage;
    private final Logger logger;

    @Inject
    public LockdownProcessor(LockdownManager lockdownManager, LockdownStorage lockdownStorage, Logger logger) {
        this.lockdownManager = lockdownManager;
        this.lockdownStorage = lockdownStorage;
        this.logger = logger;
    }

    @Override
    public void apply() throws LockDownException {
        if (lockdownStorage.isKioskSectionExists()) {
            if (lockdownManager.isLockdownEnabled()) {
                logger.debug("[LockdownProcessor][apply] lockdown is on, switching to the current profile");
                lockdownManager.switchProfile(lockdownStorage.getCurrentProfile());
            } else {
                logger.debug("[LockdownProcessor][apply] starting lockdown");
                lockdownManager.startLockdown();
            }
        } else {
            wipe();
        }
    }

    @Override
    public void wipe() throws LockDownException {
        if (lockdownManager.isLockdownEnabled()) {
            logger.debug("[LockdownProcessor][wipe] stopping lockdown");
            lockdownManager.stopLockdown();
            lockdownStorage.setLockdownEnabled(false);
        }
    }
}
