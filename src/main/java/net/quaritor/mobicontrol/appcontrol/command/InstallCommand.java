/*
 * Handles the install script command by resolving the APK path from the first argument, making the
 * file readable, and then taking one of two routes. When the lower-cased path contains the agent
 * file-name prefix from resources, nothing is installed directly. Instead the user is prompted, by
 * a modal dialog while lockdown is on outside admin mode, or otherwise by a notification that
 * opens the system package installer. Any other APK is installed to internal memory through
 * ApplicationManager. An IOException from the file steps ends in FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.lockdown.LockdownManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.ui.GenericInstallDialogActivity;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.StringUtils;

public class InstallCommand implements ScriptCommand {
    public static final String NAME = "install";

    private final Context context;
    private final ApplicationManager applicationManager;
    private final EventJournal journal;
    private final Logger logger;
    private final FileSystem fileSystem;
    private final Environment environment;
    private final LockdownManager lockdownManager;
    private final AdminModeDirector adminModeDirector;
    private final ModalActivityManager modalActivityManager;
    private final NotificationMessageManager notificationMessageManager;

    @Inject
    public InstallCommand(
            final Context context,
            final ApplicationManager applicationManager,
            final LockdownManager lockdownManager,
            final EventJournal journal,
            final Logger logger,
            final FileSystem fileSystem,
            final Environment environment,
            final AdminModeDirector adminModeDirector,
            final ModalActivityManager modalActivityManager,
            final NotificationMessageManager notificationMessageManager) {
        this.context = context;
        this.applicationManager = applicationManager;
        this.journal = journal;
        this.logger = logger;
        this.fileSystem = fileSystem;
        this.environment = environment;
        this.lockdownManager = lockdownManager;
        this.adminModeDirector = adminModeDirector;
        this.modalActivityManager = modalActivityManager;
        this.notificationMessageManager = notificationMessageManager;
    }

    @Override
    public CommandResult execute(final String[] args) {
        try {
            if (args.length < 1) {
                getLogger().error("[InstallCommand] app name for install hasn't been recognized");
                return CommandResult.FAILED;
            }
            // The path goes through Environment.getRealPath after quote removal, and that result
            // is used for every later step.
            String apkPath = getEnvironment().getRealPath(StringUtils.removeQuotes(args[0]));

            // A failing grant throws IOException, caught below, so neither route runs.
            fileSystem.grantReadAccess(apkPath);

            getLogger().debug("[InstallCommand][execute] packageName=%s", apkPath);

            if (apkPath.toLowerCase(Locale.ENGLISH)
                    .contains(context.getString(R.string.app_file_name_prefix))) {
                return installMobiControl(apkPath) ? CommandResult.OK : CommandResult.FAILED;
            } else {
                // Any non-negative result counts as success here, unlike MdmInstallCommand, which
                // accepts only 0.
                return getApplicationManager()
                        .installApplication(apkPath, StorageType.INTERNAL_MEMORY) >= 0
                        ? CommandResult.OK : CommandResult.FAILED;
            }
        } catch (final IOException e) {
            getLogger().error("[InstallCommand]installMobiControl failed", e);
            return CommandResult.FAILED;
        }
    }

    /**
     * Returns true once the prompt is shown or published; the upgrade itself is left to the user,
     * so OK only means the user was asked.
     */
    private boolean installMobiControl(final String apkPath) {
        try {
            fileSystem.grantReadAccess(apkPath);

            // The version comes from the first run of digits in the path, see getVersionFromFile,
            // and is empty when no usable digits exist.
            final String message = context.getString(
                    R.string.str_eventlog_new_version_available, getVersionFromFile(apkPath));

            getLogger().debug("[InstallCommand][installMobiControl] message=%s", message);

            // The notification is built in both branches but published only when no dialog is
            // shown; its intent opens the APK in the system installer.
            final NotificationMessage notificationMessage = NotificationMessage
                    .builder()
                    .withMessage(message)
                    .withIntent(createInstallationIntent(apkPath))
                    .withDefaultId()
                    .shouldCancelPrevious()
                    .shouldAutoCancel()
                    .build();

            // The journal entry is written whichever prompt follows.
            getJournal().infoEvent(message);

            // With lockdown on and admin mode off, a modal dialog replaces the notification; in
            // every other case the notification is published.
            if (lockdownManager.isLockdownEnabled() && !adminModeDirector.isAdminMode()) {
                logger.info("[InstallCommand][installMobiControl]agent upgrade: as the device in the lockdown mode, displaying the additional pop-up dialog..");
                displayRequireInstallationDialog(apkPath);
            } else {
                logger.info("[InstallCommand][installMobiControl] should show the notification message");
                notificationMessageManager.publish(notificationMessage);
            }

        } catch (final IOException e) {
            getLogger().error("installMobiControl failed", e);
            return false;
        }
        return true;
    }

    private void displayRequireInstallationDialog(final String apkPath) {
        final Intent intent = new Intent(context, GenericInstallDialogActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Context that
        // need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Despite its key, this extra holds the APK file path.
        intent.putExtra("packageName", apkPath);

        logger.debug("[InstallCommand][displayRequireInstallationDialog]" +
                "starting the dialog activity to request the installation of the %s:", apkPath);
        modalActivityManager.startModalActivity(context, intent);
    }

    /**
     * Builds an ACTION_VIEW intent for a file Uri with the APK MIME type, which the system
     * resolves to its package installer; NEW_TASK lets it start outside an Activity, as from a
     * notification.
     */
    public static Intent createInstallationIntent(final String apkNameAndPath) {
        final File file = new File(apkNameAndPath);
        final Uri myUrl = Uri.fromFile(file);
        final Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(myUrl, "application/vnd.android.package-archive");
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return installIntent;
    }

    /**
     * Takes the first digit run anywhere in the lower-cased path, directories included: for
     * "/sdcard/agent1350.apk" the match is "1350", formatted as "13.50"; a path without digits
     * gives an empty string.
     */
    private static String getVersionFromFile(final String apkNameAndPath) {
        String result = "";
        final String lowerCaseApkPathAndLink = apkNameAndPath.toLowerCase();
        final String pattern = "\\d+";
        final Pattern compile = Pattern.compile(pattern);
        final Matcher matcher = compile.matcher(lowerCaseApkPathAndLink);
        if (matcher.find()) {
            result = formatVersion(matcher.group());
        }
        return result;
    }

    private static String formatVersion(final String version) {
        String result = "";
        // Fewer than three digits give an empty version; otherwise a dot goes in at length / 2, so
        // "123" becomes "1.23" and "12345" becomes "12.345".
        if (version.length() >= 3) {
            result = new StringBuilder(version).insert(version.length() / 2, ".").toString();
        }
        return result;
    }

    /**
     * These getters let subclasses reach the injected collaborators; execute goes through them
     * while installMobiControl also reads fields directly.
     */
    protected EventJournal getJournal() {
        return journal;
    }

    protected Logger getLogger() {
        return logger;
    }

    public Environment getEnvironment() {
        return environment;
    }

    protected Context getContext() {
        return context;
    }

    protected ApplicationManager getApplicationManager() {
        return applicationManager;
    }
}
