package com.obdator.engine;

/**
 * Receives the events of the active protection shields.
 */
public interface ActiveProtectionListener
{
    void installShieldDetection(String packageName, String displayName, String matchedDefinitionID);

    void executionShieldDetection(String packageName, String displayName, String matchedDefinitionID);

    void fileSystemShieldDetection(MalwareFoundItemFile[] malwareFoundItemFiles);

    void dialerShieldDetection(String number);

    void installShieldScanningPackage(String packageName, String displayName);

    void installShieldScanComplete(String packageName, String displayName);

    void fileSystemShieldScanningMemoryCard(String path);

    void fileSystemShieldScanningMemoryCardComplete(String path);

    void usbDebugShieldSettingChanged(boolean safe);

    void unknownSourcesShieldSettingChanged(boolean safe);
}
