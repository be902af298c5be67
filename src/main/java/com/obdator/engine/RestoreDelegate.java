package com.obdator.engine;

/**
 * Takes part in a restore run: installs restored applications and hears how the run goes.
 */
public interface RestoreDelegate
{
    void restoreStart();

    void installApp(String apkPath, QuarantineItem item);

    void restoreProgressUpdate(MalwareFoundType type, String currentItem, int percent);

    void restoreComplete(int failedCount);
}
