/*
 * Builds an AntivirusConfig from key-value settings in the antivirus section of SettingsStorage.
 * get() reads each flag and the quarantine path under fixed keys, then rebuilds the two whitelists
 * from a count key plus per-index keys made with StorageKey.forSectionKeyIndex. A missing flag
 * reads as false, a missing path as null and a missing count as zero, so an unconfigured device
 * yields a config with the same contents as AntivirusConfig.empty(). A whitelist is dropped as a
 * whole if any of its entries lacks its required value.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.agent.FeatureSection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValueOptional;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Reads {@link AntivirusConfig} settings from {@link net.quaritor.mobicontrol.settings.SettingsStorage}
 */
public class AntivirusConfigStorage {

    /**
     * These four names are not complete keys; each is joined with an entry index through
     * forSectionKeyIndex, giving one key per entry and name.
     */
    static final String WHITELIST_APPLICATION_DISPLAY_NAME = "AppName";
    static final String WHITELIST_APPLICATION_PACKAGE = "AppPkg";
    static final String WHITELIST_FILE = "FilePath";
    static final String WHITELIST_FILE_HASH = "FileChk";
    /**
     * Every key below lives in this one section.
     */
    static final String ANTIVIRUS_SECTION = FeatureSection.ANTIVIRUS.getName();
    static final StorageKey FILES_MONITORING_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "FileMon");
    static final StorageKey APPLICATIONS_MONITORING_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "AppMon");
    static final StorageKey QUARANTINE_INFECTED_APPLICATION_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarInfApps");
    static final StorageKey QUARANTINE_INFECTED_FILE_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarInfFiles");
    static final StorageKey DELETE_INFECTED_APPLICATION_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "DelInfApps");
    static final StorageKey DELETE_INFECTED_FILE_FLAG
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "DelInfFiles");
    static final StorageKey QUARANTINE_LOCATION
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "QuarLoc");
    /**
     * The count sets how many indexed entries are read, from index 0 to count-1; entries stored at
     * or beyond it are ignored.
     */
    static final StorageKey WHITELIST_APPLICATIONS_COUNT
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "AppCount");
    static final StorageKey WHITELIST_FILES_COUNT
            = StorageKey.forSectionAndKey(ANTIVIRUS_SECTION, "FileCount");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public AntivirusConfigStorage(
            final SettingsStorage settingsStorage,
            final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Indicates whether antivirus is enabled.
     *
     * @return <code>true</code> if antivirus is enabled, <code>false</code> otherwise
     */
    public boolean isAntivirusEnabled() {
        // Enabled means at least one monitoring flag is true, and an absent flag counts as false;
        // the quarantine and delete flags play no part. Example: FileMon absent and AppMon true
        // gives true.
        return settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false)
                || settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
    }

    /**
     * Reads {@link AntivirusConfig} from SettingsStorage.
     *
     * @return settings for {@link AntivirusConfig}.
     */
    public AntivirusConfig get() {
        logger.debug("[AntivirusConfigStorage][get] - begin");

        final boolean filesMonitoringEnabled = settingsStorage.getValue(FILES_MONITORING_FLAG).getBoolean().or(false);
        final boolean applicationsMonitoringEnabled = settingsStorage.getValue(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);

        final boolean quarantineInfectedApplication = settingsStorage.getValue(QUARANTINE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        final boolean quarantineInfectedFile = settingsStorage.getValue(QUARANTINE_INFECTED_FILE_FLAG).getBoolean().or(false);
        final boolean deleteInfectedApplication = settingsStorage.getValue(DELETE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        final boolean deleteInfectedFile = settingsStorage.getValue(DELETE_INFECTED_FILE_FLAG).getBoolean().or(false);

        // orNull keeps an absent path as null, which AntivirusConfig treats as no quarantine
        // location.
        final String quarantineLocation = settingsStorage.getValue(QUARANTINE_LOCATION).getString().orNull();

        logger.debug("[AntivirusConfigStorage][get] - quarantineLocation: %s", quarantineLocation);

        // The whitelists are read after the flags, and each read can fall back to an empty list
        // without affecting the other list or the flags.
        final List<MalwareApplication> applicationsWhitelist = readApplicationsWhitelist();
        final List<MalwareFile> filesWhitelist = readFilesWhitelist();

        final AntivirusConfig antivirusConfig = new AntivirusConfig(
                applicationsMonitoringEnabled,
                filesMonitoringEnabled,
                quarantineInfectedApplication,
                quarantineInfectedFile,
                deleteInfectedApplication,
                deleteInfectedFile,
                applicationsWhitelist,
                filesWhitelist,
                quarantineLocation);

        logger.debug("[AntivirusConfigStorage][get] - end - antivirusConfig: %s", antivirusConfig);
        return antivirusConfig;
    }

    private List<MalwareApplication> readApplicationsWhitelist() {
        // An absent count gives 0, and a negative count also skips the loop; both produce an empty
        // list.
        final int count = settingsStorage.getValue(WHITELIST_APPLICATIONS_COUNT).getInteger().or(0);
        final List<MalwareApplication> whitelist = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final String packageName;
            try {
                // get() on an absent value throws NullStateException, which makes the package name
                // required, unlike the display name below.
                packageName = settingsStorage.getValue(
                        StorageKey.forSectionKeyIndex(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_PACKAGE, i)).getString().get();

            } catch (StorageValueOptional.NullStateException e) {
                logger.error("[AntivirusConfigStorage][readApplicationsWhitelist] Invalid packageName. Returning empty list.");
                // One missing package also discards the entries already read: with AppCount 3 and
                // no package at index 1, the result is empty rather than holding the entry from
                // index 0. This list is immutable, unlike the ArrayList returned on success.
                return Collections.emptyList();
            }
            // The display name is optional and is passed on as null when absent.
            final String displayName = settingsStorage.getValue(
                    StorageKey.forSectionKeyIndex(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_DISPLAY_NAME, i)).getString().orNull();
            whitelist.add(new MalwareApplication(displayName, packageName));
        }
        return whitelist;
    }

    private List<MalwareFile> readFilesWhitelist() {
        final int count = settingsStorage.getValue(WHITELIST_FILES_COUNT).getInteger().or(0);
        final List<MalwareFile> whitelist = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final String file;
            try {
                file = settingsStorage.getValue(
                        StorageKey.forSectionKeyIndex(ANTIVIRUS_SECTION, WHITELIST_FILE, i)).getString().get();
            } catch (StorageValueOptional.NullStateException e) {
                logger.error("[AntivirusConfigStorage][readFilesWhitelist] Invalid file. Returning empty list.");
                // The same all-or-nothing rule as the application list applies: a missing path at
                // any index empties the whole file whitelist.
                return Collections.emptyList();
            }
            // An absent hash is passed as an empty string rather than null.
            final String hash = settingsStorage.getValue(
                    StorageKey.forSectionKeyIndex(ANTIVIRUS_SECTION, WHITELIST_FILE_HASH, i)).getString().or("");
            whitelist.add(new MalwareFile(file, hash));
        }
        return whitelist;
    }
}
