/*
 * ApplicationManager that relies on standard Android mechanisms. Launch blocking goes through a
 * polling blacklist manager. Install and uninstall start system UI intents that the user must
 * confirm. Installation restrictions are only logged, and wipe and managed-info removal return
 * false. The install and uninstall methods return 0 when the intent was started and -1 when it
 * failed.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

public class GenericApplicationManager extends BaseApplicationManager {

    private final Context context;
    private final Logger logger;
    private final EventJournal journal;

    private final PollingBlacklistManager pollingBlacklistProcessor;

    @Inject
    public GenericApplicationManager(Context context, EventJournal journal, Logger logger,
                                     final PollingBlacklistManager pollingBlacklistProcessor) {
        super(context, logger);
        this.context = context;
        this.journal = journal;
        this.logger = logger;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
    }

    @Override
    public boolean isApplicationUninstallEnabled(String packageName) {
        return true;
    }

    @Override
    public void disableApplicationLaunch(String packageName) {
        // The package is added before polling is enabled and applied, so the applied settings
        // already include it.
        pollingBlacklistProcessor.addBlockedPackage(packageName);
        if (!pollingBlacklistProcessor.isEnabled()) {
            pollingBlacklistProcessor.setEnabled(true);
        }
        pollingBlacklistProcessor.applyBlacklistSettings();
        logger.debug("[app] disableApplicationLaunch: [%s]", packageName);
    }

    @Override
    public void enableApplicationLaunch(String packageName) {
        logger.debug("[app] enableApplicationLaunch: [%s]", packageName);
        // Removes the package and reapplies, but leaves polling enabled even if the blocked list
        // becomes empty.
        pollingBlacklistProcessor.removeBlockedApplication(packageName);
        pollingBlacklistProcessor.applyBlacklistSettings();

    }

    @Override
    public int installApplication(String packageFileName, StorageType destination) {
        // Stays -1 if any exception occurs; 0 only means the installer screen was started, not
        // that installation finished.
        int result = -1;
        File packFile = new File(packageFileName);

        getLogger().debug("installing application: %s", packageFileName);
        try {
            String message = context.getString(R.string.str_eventlog_download_app, packFile.getName());

            Intent intent = createInstallationIntent(packageFileName);
            journal.infoEvent(message);
            getLogger().info(message);
            context.startActivity(intent);
            result = 0;
        } catch (Exception ex) {
            getLogger().error("Problems installing application " + packFile.getName(), ex);
        }

        return result;
    }

    @Override
    public int updateApplication(String packageNameNoExt) {
        // Updates reuse the install path with internal memory; the argument is passed as a file
        // path.
        return installApplication(packageNameNoExt, StorageType.INTERNAL_MEMORY);
    }

    @Override
    public net.quaritor.mobicontrol.appcontrol.ApplicationInfo createApplicationInfo(PackageInfo
                                                                                            packageInfo) {
        // Running is always reported false and launch-enabled stays false, so getFlags gives
        // 0x02|0x08|0x10 = 26.
        return new net.quaritor.mobicontrol.appcontrol.ApplicationInfo(getAndroidPackageManager(), packageInfo, false);
    }

    private static Intent createInstallationIntent(String apkNameAndPath) {

        File file = new File(apkNameAndPath);
        Uri myUrl = Uri.fromFile(file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // The APK MIME type routes the view intent to the system package installer.
        installIntent.setDataAndType(myUrl, "application/vnd.android.package-archive");
        // setFlags replaces any existing flags; NEW_TASK is needed because the context may not be
        // an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return installIntent;

    }

    @Override
    public int uninstallApplication(String packageName) {
        int result = -1;
        try {
            getLogger().info("Uninstalling application: " + packageName);
            // A "package:" URI with ACTION_DELETE opens the system uninstall confirmation, e.g.
            // "package:com.example.app".
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
            result = 0;
        } catch (ActivityNotFoundException ex) {
            getLogger().error("Problems uninstalling application " + packageName, ex);
            result = -1;
        }
        return result;
    }

    @Override
    public boolean wipeApplicationData(String packageFileName) {
        // Wiping is not supported here, so this always reports failure.
        return false;
    }

    @Override
    public boolean removeManagedInfoForApplication(String packageName) {
        // There is no managed-info list in this manager, so removal always returns false.
        return false;
    }

    @Override
    public void enableApplicationInstallation(String packageName) {
        // Unlike the base class, which throws, these overrides only log and change no restriction.
        logger.debug("[app] enableApplicationInstallation: [%s]", packageName);

    }

    @Override
    public void disableApplicationInstallation(String packageName) {
        logger.debug("[app] disableApplicationInstallation: [%s]", packageName);
    }

}
