package com.obdator.engine;

/**
 * Takes part in a quarantine run: uninstalls applications and hears how the run goes.
 */
public interface QuarantineDelegate
{
    void quarantineStart();

    boolean uninstallApp(MalwareFoundItemApp app, QuarantineItem item);

    /**
     * @return true to remove the malware even though it could not be saved to quarantine
     */
    boolean quarantineFailure(MalwareFoundItem item, Exception exception);

    void quarantineProgressUpdate(MalwareFoundType type, String currentItem, int percent);

    void quarantineComplete(int failedCount);
}
