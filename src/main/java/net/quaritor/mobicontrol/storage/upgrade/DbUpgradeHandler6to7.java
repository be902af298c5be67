/*
 * Converts settings saved by version 6 into the typed value forms that version 7 reads, working
 * directly on the database being upgraded. onUpgrade wraps that database in a minimal
 * DatabaseHelper, builds a settings storage on it into the shared field, and then runs seven
 * conversions in a fixed order. Each conversion reads old strings or longs and writes them back
 * through StorageValue factories. Each one catches every exception and only logs it, so a failed
 * key never stops the others or the upgrade.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.agent.FeatureSection;
import net.quaritor.mobicontrol.encryption.StorageEncryptionAction;
import net.quaritor.mobicontrol.geofence.Geolocation;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.DatabaseSettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Upgrades stored settings from DB version 6 to 7.
 */
public class DbUpgradeHandler6to7 implements DbUpgradeHandler {
    private final Logger logger;
    /**
     * Set at the start of each onUpgrade; the conversion methods depend on it being set before
     * they run.
     */
    private SettingsStorage storage;

    @Inject
    public DbUpgradeHandler6to7(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Wrapping the passed database makes the settings writes go through the same connection,
        // and the same transaction, as the running upgrade.
        storage = new DatabaseSettingsStorage(new UpgradeDbHelper(db));
        upgradeStorageEncryptionSettingsStorage();
        upgradeGeofenceSettingsStorage();
        upgradeLockdownStorage();
        upgradeWifiSettingsStorage();
        upgradeDefinitionStorage();
        upgradeQuarantineStorage();
        upgradeScanStorage();
        logger.info("[DbUpgradeHandler6to7][onUpgrade] Completed upgrades.");
    }

    private void upgradeStorageEncryptionSettingsStorage() {
        try {
            final String ENCRYPTION_SECTION = FeatureSection.ENCRYPTION.getName();
            final String CMD_INTERNAL = "cmd_internal";
            final String CMD_EXTERNAL = "cmd_external";
            final StorageKey ENCRYPTION_CMD_INTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_INTERNAL);
            final StorageKey ENCRYPTION_CMD_EXTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_EXTERNAL);
            // A missing key falls back to NONE. An unknown name makes valueOf throw, which skips
            // both keys, because the external key is read after the internal one.
            final StorageEncryptionAction oldInternal = StorageEncryptionAction.valueOf(storage.getValue(ENCRYPTION_CMD_INTERNAL).getString().or(StorageEncryptionAction.NONE.toString()));
            final StorageEncryptionAction oldExternal = StorageEncryptionAction.valueOf(storage.getValue(ENCRYPTION_CMD_EXTERNAL).getString().or(StorageEncryptionAction.NONE.toString()));

            // Both keys are written back only after both values parsed, so neither is changed
            // alone.
            storage.setValue(ENCRYPTION_CMD_INTERNAL, StorageValue.fromStorageValueSerializable(oldInternal));
            storage.setValue(ENCRYPTION_CMD_EXTERNAL, StorageValue.fromStorageValueSerializable(oldExternal));

            logger.info("[DbUpgradeHandler6to7][upgradeStorageEncryptionSettingsStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeStorageEncryptionSettingsStorage] Did not upgrade.", e);
        }
    }

    private void upgradeGeofenceSettingsStorage() {
        try {
            String SECTION_GEOFENCE_AGENT = "Geofencing-Agent";
            String LAST_GEOLOCATION_KEY_NAME = "LastGeolocation";
            StorageKey LAST_LOCATION_KEY = new StorageKey(SECTION_GEOFENCE_AGENT, LAST_GEOLOCATION_KEY_NAME);
            String SEMICOLON_DELIMITER = ";";
            String COMMA_DELIMITER = ",";

            // A missing location writes nothing, but success is still logged.
            String oldCoords = storage.getValue(LAST_LOCATION_KEY).getString().orNull();
            if (oldCoords != null) {
                int semicolon = oldCoords.indexOf(SEMICOLON_DELIMITER);
                int comma = oldCoords.indexOf(COMMA_DELIMITER);

                // Uses whichever delimiter occurs later. For "43.65,-79.38" the comma is at index
                // 5 and there is no semicolon, giving lat 43.65 and lon -79.38. With neither
                // delimiter present, both indexes are -1 and the value is left alone.
                int delimiter = (semicolon > comma) ? semicolon : comma;

                if (delimiter != -1) {
                    try {
                        double lat = Double.parseDouble(oldCoords.substring(0, delimiter).trim());
                        double lon = Double.parseDouble(oldCoords.substring(delimiter + 1).trim());

                        Geolocation latLon = new Geolocation(lat, lon);
                        storage.setValue(LAST_LOCATION_KEY, StorageValue.fromStorageValueSerializable(latLon));
                    } catch (NumberFormatException ex) {
                        logger.warn("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage]Couldn't parse old location. No DB upgrade performed.", ex);
                    }
                }
            }

            logger.info("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage] Did not upgrade.", e);
        }
    }

    private void upgradeLockdownStorage() {
        try {
            final StorageKey LAUNCHERS_KEY = new StorageKey("LockdownLocal", "Launchers");
            final String SEPARATOR = ";";
            final String EMPTY = "";

            // An absent key is treated as an empty string, so the key is still rewritten in array
            // form.
            final String launchers = storage.getValue(LAUNCHERS_KEY).getString().or(EMPTY);

            final List<String> oldValues = StringUtils.splitForValidTokens(launchers, SEPARATOR);
            // The list is copied into a String array, because the array is what gets stored.
            final String[] valueArray = oldValues.toArray(new String[oldValues.size()]);

            storage.setValue(LAUNCHERS_KEY, StorageValue.fromStorageValueSerializable(valueArray));

            logger.info("[DbUpgradeHandler6to7][upgradeLockdownStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeLockdownStorage] Did not upgrade.", e);
        }
    }

    private void upgradeWifiSettingsStorage() {
        try {
            final String SAVED_SSID_LIST = "WifiConfig.savedSSIDList";
            final String savedSSIDs = storage.getValue(StorageKey.fromString(SAVED_SSID_LIST)).getString().or("");
            // A missing or empty value is left untouched.
            if (!TextUtils.isEmpty(savedSSIDs)) {
                final List<String> oldSSIDList = StringUtils.split(savedSSIDs, ";");
                if (oldSSIDList != null && !oldSSIDList.isEmpty()) {
                    final String[] wifiSSIDArray = oldSSIDList.toArray(new String[oldSSIDList.size()]);
                    storage.setValue(StorageKey.fromString(SAVED_SSID_LIST), StorageValue.fromStorageValueSerializable(wifiSSIDArray));
                } else {
                    storage.setValue(StorageKey.fromString(SAVED_SSID_LIST), StorageValue.fromString(""));
                }
            }
            logger.info("[DbUpgradeHandler6to7][upgradeWifiSettingsStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeWifiSettingsStorage] Did not upgrade.", e);
        }
    }

    private void upgradeDefinitionStorage() {
        try {
            final StorageKey LAST_DEFINITIONS_UPDATE = StorageKey.forSectionAndKey("Shield", "LastDefUpdate");
            // The old value is epoch milliseconds. A missing key becomes 0, so Date(0) is still
            // written.
            final Date oldDate = new Date(storage.getValue(LAST_DEFINITIONS_UPDATE).getLong().or(0L));
            storage.setValue(LAST_DEFINITIONS_UPDATE, StorageValue.fromDate(oldDate));

            logger.info("[DbUpgradeHandler6to7][upgradeDefinitionStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeDefinitionStorage] Did not upgrade.", e);
        }
    }

    private void upgradeQuarantineStorage() {
        try {
            final StorageKey LAST_QUARANTINE_UPDATE = StorageKey.forSectionAndKey("Shield", "LastQuarClr");
            // Same millisecond-to-date conversion; a missing key is written as Date(0).
            final Date oldDate = new Date(storage.getValue(LAST_QUARANTINE_UPDATE).getLong().or(0L));
            storage.setValue(LAST_QUARANTINE_UPDATE, StorageValue.fromDate(oldDate));

            logger.info("[DbUpgradeHandler6to7][upgradeQuarantineStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeQuarantineStorage] Did not upgrade.", e);
        }
    }

    private void upgradeScanStorage() {
        try {
            final StorageKey LAST_SCAN = StorageKey.forSectionAndKey("Shield", "LastScan");
            // Same conversion as the other two Shield timestamps, with the same Date(0) default.
            final Date oldDate = new Date(storage.getValue(LAST_SCAN).getLong().or(0L));
            storage.setValue(LAST_SCAN, StorageValue.fromDate(oldDate));

            logger.info("[DbUpgradeHandler6to7][upgradeScanStorage] Successfully upgraded.");
        } catch (Exception e) {
            logger.info("[DbUpgradeHandler6to7][upgradeScanStorage] Did not upgrade.", e);
        }
    }

    /**
     * An adapter that exposes only the given database, with no open check.
     */
    private static final class UpgradeDbHelper implements DatabaseHelper {
        private final SQLiteDatabase db;

        private UpgradeDbHelper(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public SQLiteDatabase getDatabase() {
            return db;
        }

        /**
         * Open and close do nothing, so the settings storage can't close the database the open
         * helper is still upgrading.
         */
        @Override
        public void open() {
            // no-op
        }

        @Override
        public void close() {
            // no-op
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            return getDatabase();
        }

        /**
         * No file path is available here; callers get null.
         */
        @Override
        public String getDatabasePath() {
            return null;
        }

        /**
         * Always reports no upgrade, even though it is only used during one.
         */
        @Override
        public boolean isUpgrade() {
            return false;
        }
    }
}
