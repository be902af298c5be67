package net.quaritor.comm;

import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Settings keys the server link and the agent share.
 */
public final class Constants {
    public static final StorageKey FULL_DEVICE_ID = StorageKey.forSectionAndKey("Device", "DeviceId");
    public static final StorageKey FULL_DEVICE_NAME = StorageKey.forSectionAndKey("Device", "DeviceName");
    public static final StorageKey FULL_ENROLMENT_ID = StorageKey.forSectionAndKey("Device", "EnrollmentId");
    public static final StorageKey FULL_UUID = StorageKey.forSectionAndKey("Device", "UUID");
    public static final StorageKey FULL_LOCKDOWN_ORIENTATION = StorageKey.forSectionAndKey("Lockdown", "Orientation");

    private Constants() {
    }
}
