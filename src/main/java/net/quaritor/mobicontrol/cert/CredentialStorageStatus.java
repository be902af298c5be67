package net.quaritor.mobicontrol.cert;

/**
 * State of the device's credential storage.
 */
public enum CredentialStorageStatus {
    USABLE,
    REQUIRE_DEVICE_PASSWORD,
    REQUIRE_STORAGE_PASSWORD,
    UNKNOWN
}
