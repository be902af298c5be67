package net.quaritor.mobicontrol.cert;

import android.app.enterprise.SecurityPolicy;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Base of the credential storage managers that work through the vendor's MDM security policy.
 */
public abstract class BaseMdmCredentialStorageManager implements CredentialStorageManager {
    private final Logger logger;

    protected BaseMdmCredentialStorageManager(final Logger logger, final SecurityPolicy securityPolicy,
            final PendingActionManager pendingActionManager) {
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.logger = logger;
    }

    @Override
    public boolean isCredentialStorageUnlocked() {
        return getCredentialStorageStatus() == CredentialStorageStatus.USABLE;
    }

    protected Logger getLogger() {
        return logger;
    }
}
