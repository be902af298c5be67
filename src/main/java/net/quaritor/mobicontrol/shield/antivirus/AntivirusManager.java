/*
 * Pushes an AntivirusConfig into the protection engine and reacts to the engine's detection
 * callbacks. apply() registers this object as a listener, restarts the protection service and sets
 * the shields. It then rebuilds the ignore list from both whitelists, moves the quarantine if its
 * path changed, and finally has both handlers refresh their whitelists. Install and execution
 * detections are resolved by package name to a found-application record and handed to the
 * application handler. File system detections go to the file handler one item at a time, and other
 * listener events are ignored.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obdator.engine.ActiveProtection;
import com.obdator.engine.ActiveProtectionListener;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Provides management for antivirus feature.
 * Manages configuration and notifications from Webroot SDK.
 */
public class AntivirusManager implements ActiveProtectionListener {

    private final Context context;
    private final ApplicationHandler applicationHandler;
    private final FileHandler fileHandler;
    private final Logger logger;

    @Inject
    public AntivirusManager(
            final Context context,
            final ApplicationHandler applicationHandler,
            final FileHandler fileHandler,
            final Logger logger) {

        this.context = context;
        this.applicationHandler = applicationHandler;
        this.fileHandler = fileHandler;
        this.logger = logger;
    }

    /**
     * Applies antivirus settings to all related components.
     *
     * @param antivirusConfig antivirus settings that will be applied.
     */
    public void apply(final AntivirusConfig antivirusConfig) {
        Assert.notNull(antivirusConfig, "antivirusConfig parameter can't be null.");

        logger.debug("[AntivirusManager][apply] - begin - antivirusConfig: %s", antivirusConfig);
        // Registers this object for the detection callbacks below, on every call to apply.
        ActiveProtection.addListener(context, this);

        refreshActiveProtectionService();

        configureShields(antivirusConfig);

        // The list is cleared before the two add loops, so it ends up holding this config's
        // entries instead of adding to those from earlier applies.
        prepareWhitelist();

        configureFilesWhitelist(antivirusConfig);
        configureApplicationsWhitelist(antivirusConfig);

        configureQuarantine(antivirusConfig);

        // The handlers refresh last, after the engine's ignore list has been rebuilt and the
        // quarantine set up for this config.
        applicationHandler.refreshWhitelist();
        fileHandler.refreshWhitelist();

        logger.debug("[AntivirusManager][apply] - end");
    }

    /**
     * stopService followed by startService restarts the service; if it was not running, the stop
     * has no effect and only the start matters.
     */
    private void refreshActiveProtectionService() {
        context.stopService(new Intent(context, ActiveProtectionService.class));
        context.startService(new Intent(context, ActiveProtectionService.class));
    }

    private void configureShields(final AntivirusConfig antivirusConfig) {
        // The master switch is turned on in every case, even when both monitoring flags are false;
        // the individual shields then follow the config.
        ActiveProtection.setMasterSwitchEnabled(context, true);
        // One flag drives two shields: application monitoring switches both the execution and the
        // install shield, while file monitoring switches only the file system shield.
        ActiveProtection.setExecutionShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
        ActiveProtection.setInstallShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
        ActiveProtection.setFileSystemShieldEnabled(context, antivirusConfig.isFilesMonitoringEnabled());
    }

    private void prepareWhitelist() {
        MalwareIgnoreList.clear(context);
    }

    private void configureFilesWhitelist(final AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureFilesWhitelist] - begin");
        for (final MalwareFile file : antivirusConfig.getFilesWhitelist()) {
            logger.debug("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", file);
            // Each file is added with its path and hash, and the hash may be an empty string when
            // none was stored.
            MalwareIgnoreList.addFile(context, file.getFilePath(), file.getFileHash());
        }
        logger.debug("[AntivirusManager][configureFilesWhitelist] - end");
    }

    private void configureApplicationsWhitelist(final AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureApplicationsWhitelist] - begin");
        for (final MalwareApplication application : antivirusConfig.getApplicationsWhitelist()) {
            logger.debug("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", application);
            // Each application is added by name and package, and the name may be null when no
            // display name was stored.
            MalwareIgnoreList.addApp(context, application.getApplicationName(), application.getPackageName());
        }
        logger.debug("[AntivirusManager][configureApplicationsWhitelist] - end");
    }

    private void configureQuarantine(final AntivirusConfig antivirusConfig) {
        logger.debug("[AntivirusManager][configureQuarantine] - begin");

        // This path must be non-null, because isQuarantineLocationChanged asserts against null.
        final String oldLocation = Quarantine.getQuarantinePath();

        logger.debug("[AntivirusManager][configureQuarantine] - oldLocation: %s", oldLocation);

        // The quarantine moves only when the config names a location that differs from the current
        // one; a config without a location leaves the current path in place.
        if (antivirusConfig.isQuarantineLocationChanged(oldLocation)) {
            final String newLocation = antivirusConfig.getQuarantineLocation();
            logger.debug("[AntivirusManager][configureQuarantine] - newLocation: %s", newLocation);
            logger.debug("[AntivirusManager][configureQuarantine] - quarantine location changed - cleaning up quarantine...");
            // Clear is called while the old path is still set, before the switch to the new one.
            Quarantine.clear();
            Quarantine.setQuarantinePath(newLocation);
        } else {
            logger.debug("[AntivirusManager][configureQuarantine] - no quarantine location changes");
        }

        logger.debug("[AntivirusManager][configureQuarantine] - end");
    }

    /**
     * Provides handling of the events posted by Install Shield component.
     * Makes an attempt to neutralize the malware.
     *
     * @param packageName         application package name.
     * @param displayName         application name.
     * @param matchedDefinitionID id of the matched malware definition.
     */
    @Override
    public void installShieldDetection(final String packageName, final String displayName, final String matchedDefinitionID) {
        logger.debug("[AntivirusManager][installShieldDetection] - begin - packageName: %s, displayName: %s", packageName, displayName);
        // Only the package name is used for the lookup; displayName is only logged and
        // matchedDefinitionID is not used.
        final MalwareFoundItemApp foundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
        applicationHandler.neutralize(foundItemApp);
    }

    /**
     * Provides handling of the events posted by Execution Shield component.
     * Makes an attempt to neutralize the malware.
     *
     * @param packageName         application package name.
     * @param displayName         application name.
     * @param matchedDefinitionID id of the matched malware definition.
     */
    @Override
    public void executionShieldDetection(final String packageName, final String displayName, final String matchedDefinitionID) {
        logger.debug("[AntivirusManager][executionShieldDetection] - begin - packageName: %s, displayName: %s", packageName, displayName);
        // Handled exactly like an install detection, so both shields lead to the same neutralize
        // call.
        final MalwareFoundItemApp foundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
        applicationHandler.neutralize(foundItemApp);
    }

    /**
     * Provides handling of the events posted by File System Shield component.
     * Makes an attempt to neutralize the malware.
     *
     * @param malwareFoundItemFiles malware found.
     */
    @Override
    public void fileSystemShieldDetection(final MalwareFoundItemFile[] malwareFoundItemFiles) {
        logger.debug("[AntivirusManager][fileSystemShieldDetection] - begin - malwareFoundItemFiles: %s", Arrays.toString(malwareFoundItemFiles));
        // Items are neutralized one at a time in array order, and an empty array does nothing.
        for (final MalwareFoundItemFile malwareFoundItemFile : malwareFoundItemFiles) {
            fileHandler.neutralize(malwareFoundItemFile);
        }
    }

    /**
     * The remaining listener callbacks have empty bodies, so dialer, scan-progress and
     * settings-change events are received and dropped.
     */
    @Override
    public void dialerShieldDetection(final String number) {
    }

    @Override
    public void installShieldScanningPackage(final String packageName, final String displayName) {
    }

    @Override
    public void installShieldScanComplete(final String packageName, final String displayName) {
    }

    @Override
    public void fileSystemShieldScanningMemoryCard(final String path) {
    }

    @Override
    public void fileSystemShieldScanningMemoryCardComplete(final String path) {
    }


    @Override
    public void usbDebugShieldSettingChanged(boolean safe) {
    }

    @Override
    public void unknownSourcesShieldSettingChanged(boolean safe) {
    }
}
