package net.quaritor.mobicontrol.lockdown;

/**
 * Puts the device into kiosk lockdown and takes it out again.
 */
public interface LockdownManager {
    void switchProfile(LockdownProfile profile) throws LockDownException;

    void startLockdown() throws LockDownException;

    void stopLockdown() throws LockDownException;

    boolean isLockdownEnabled();

    void rollbackLockdownPolicy(boolean force);

    void clearHistoryAndStartKiosk();

    void startPrevention() throws LockDownException;

    void stopPrevention();

    void enableSystemUi();

    void disableSystemUi();
}
