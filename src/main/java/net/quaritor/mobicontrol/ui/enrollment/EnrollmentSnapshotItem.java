package net.quaritor.mobicontrol.ui.enrollment;

import com.google.inject.Inject;

import net.quaritor.comm.Constants;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * What the enrollment form gathered, sent while the device is not enrolled yet: the enrollment id
 * ("EnrollmentId"), the site name ("SiteName") and the device class ("DeviceClass"), each when set.
 */
public class EnrollmentSnapshotItem implements SnapshotItem {
    public static final String NAME = "Enrollment";

    private final ConnectionSettings connectionSettings;
    private final SettingsStorage settingsStorage;

    @Inject
    public EnrollmentSnapshotItem(final ConnectionSettings connectionSettings, final SettingsStorage settingsStorage) {
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void add(final KeyValueString items) {
        if (!connectionSettings.isEnrolled()) {
            addWhenSet(items, "EnrollmentId", Constants.FULL_ENROLMENT_ID);
            addWhenSet(items, "SiteName", BaseEnrollmentActivityController.SITE_NAME);
            addWhenSet(items, "DeviceClass", BaseEnrollmentActivityController.DEVICE_CLASS);
        }
    }

    private void addWhenSet(final KeyValueString items, final String name, final StorageKey key) {
        final String value = settingsStorage.getValue(key).getString().orNull();
        if (value != null) {
            items.addString(name, value);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
