package net.quaritor.mobicontrol.cert;

import android.app.enterprise.SecurityPolicy;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

/**
 * Credential storage of a device whose MDM API reports its state through the security policy.
 */
public abstract class BaseMdmCredentialStorageManager implements CredentialStorageManager {
    private final Logger logger;
    private final SecurityPolicy securityPolicy;
    private final PendingActionManager pendingActionManager;

    protected BaseMdmCredentialStorageManager(final Logger logger, final SecurityPolicy securityPolicy,
            final PendingActionManager pendingActionManager) {
        this.logger = logger;
        this.securityPolicy = securityPolicy;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public boolean isCredentialStorageUnlocked() {
        return getCredentialStorageStatus() == CredentialStorageStatus.USABLE;
    }

    protected Logger getLogger() {
        return logger;
    }
}
