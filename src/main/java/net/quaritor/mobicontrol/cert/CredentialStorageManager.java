package net.quaritor.mobicontrol.cert;

/**
 * Reports the state of the device's credential storage and gets it unlocked.
 */
public interface CredentialStorageManager {
    CredentialStorageStatus getCredentialStorageStatus();

    boolean isCredentialStorageUnlocked();

    boolean unlockWithPassword(String password);

    /**
     * Asks the user for what the credential storage still needs.
     *
     * @return false when the request could not be made
     */
    boolean requestUnlock();
}
