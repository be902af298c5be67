package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.security.CredentialStorageService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Credential storage of a device without an MDM API for it: the state is read from the platform's
 * key store, and unlocking is left to the user on the platform's unlock screen.
 */
public class GenericCredentialStorageManager implements CredentialStorageManager {
    private final CredentialStorageService credentialStorageService;
    private final Logger logger;

    @Inject
    public GenericCredentialStorageManager(final CredentialStorageService credentialStorageService, final Logger logger) {
        Assert.notNull(credentialStorageService, "credentialStorageService parameter can't be null.");
        this.credentialStorageService = credentialStorageService;
        this.logger = logger;
    }

    @Override
    public CredentialStorageStatus getCredentialStorageStatus() {
        return credentialStorageService.getCredentialStatus();
    }

    @Override
    public boolean isCredentialStorageUnlocked() {
        return getCredentialStorageStatus() == CredentialStorageStatus.USABLE;
    }

    @Override
    public boolean unlockWithPassword(final String password) {
        logger.debug("[GenericCredentialStorageManager][unlockWithPassword] The platform unlocks on its own screen only");
        return false;
    }

    @Override
    public boolean requestUnlock() {
        credentialStorageService.unlockCredentialStorage();
        return true;
    }
}
