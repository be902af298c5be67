/*
 * Installs or upgrades an APK named by a script command through ApplicationManager and reports the
 * outcome on the message bus. execute resolves and unlocks the file, calls the onPreInstall hook
 * and picks the storage. installOrUpgradeApplication then chooses between update and fresh install
 * from the package name in the APK manifest, and onPostInstall sends the result. Any exception is
 * logged, and the status reached so far is returned, which is FAILED if no install finished.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.ApkManifestReader;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.StringUtils;

public class MdmInstallCommand implements ScriptCommand {

    public static final int EXPECTED_ARG_COUNT = 2;

    /**
     * Settings flag in section "_private", key "topmost"; execute sets it to true before
     * installing an agent package, and nothing here clears it.
     */
    public static final StorageKey IN_FOREGROUND_KEY = StorageKey.forSectionAndKey("_private", "topmost");

    private final Context context;
    private final ApplicationManager applicationManager;
    private final FileSystem fileSystem;
    private final Environment environment;
    private final Logger logger;
    private final SettingsStorage settingsStorage;
    private final MessageBus messageBus;

    public static final String NAME = "install"; //$NON-NLS-1$
    public static final String STORAGE_SDCARD = "sdcard"; //$NON-NLS-1$

    @Inject
    public MdmInstallCommand(final Context context,
                             final ApplicationManager applicationManager, final FileSystem fileSystem,
                             final Logger logger, final Environment environment, final SettingsStorage settingsStorage,
                             final MessageBus messageBus) {
        this.context = context;
        this.applicationManager = applicationManager;
        this.fileSystem = fileSystem;
        this.environment = environment;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Starts as FAILED so that an early exception or a missing argument returns failure.
        CommandResult status = CommandResult.FAILED;

        logger.debug("[MdmInstallCommand][execute] started..."); //$NON-NLS-1$
        try {
            if (args.length < 1) {
                logger.error("app name for install hasn't been recognized"); //$NON-NLS-1$
                return CommandResult.FAILED;
            }
            String apkName = environment.getRealPath(StringUtils.removeQuotes(args[0]));

            logger.debug("[MdmInstallCommand][execute] apkName=%s", apkName); //$NON-NLS-1$

            fileSystem.grantReadAccess(apkName);

            // onPreInstall may throw InterruptedException; the catch below logs it, skips the
            // install and onPostInstall, and returns FAILED.
            onPreInstall(apkName);

            // Agent packages, detected by the resource prefix in the lower-cased path, always go
            // to internal memory and ignore any second argument.
            if (apkName.toLowerCase(Locale.ENGLISH)
                    .contains(context.getString(R.string.app_file_name_prefix))) {
                logger.debug("[MdmInstallCommand][execute] setting IN_FOREGROUND_KEY to true"); //$NON-NLS-1$
                // set the foreground flag
                settingsStorage.setValue(IN_FOREGROUND_KEY, StorageValue.fromBoolean(true));

                status = installOrUpgradeApplication(apkName, StorageType.INTERNAL_MEMORY);
            } else {
                StorageType storage = StorageType.INTERNAL_MEMORY;
                logger.debug("[MdmInstallCommand][execute] set storage to INTERNAL_MEMORY"); //$NON-NLS-1$
                // A second argument equal to "sdcard" after quote removal, in any letter case,
                // selects the SD card; anything else, or no second argument, keeps internal
                // memory.
                if (args.length >= EXPECTED_ARG_COUNT) {
                    if (StringUtils.removeQuotes(args[1])
                            .toLowerCase()
                            .equals(STORAGE_SDCARD)) {
                        storage = StorageType.SD_CARD;
                        logger.debug("[MdmInstallCommand][execute] set storage to SD_CARD"); //$NON-NLS-1$
                    }
                }
                status = installOrUpgradeApplication(apkName, storage);
            }

            // Runs after either branch, so every finished install, agent or not, produces an
            // AGENT_UPGRADE message.
            onPostInstall(status);
        } catch (Exception e) {
            logger.error("MdmInstallCommand failed ", e); //$NON-NLS-1$
        }
        return status;
    }

    protected void onPreInstall(final String apkName) throws InterruptedException {
        // do nothing in default implementation
    }

    /**
     * Sends action "success" when status is OK and "failed" for anything else, both to the
     * AGENT_UPGRADE destination.
     */
    protected void onPostInstall(final CommandResult status) {
        if (status == CommandResult.OK) {
            // report that the agent upgrade succeeded
            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AGENT_UPGRADE",
                    "success"));
        } else {
            // report that the agent upgrade failed
            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AGENT_UPGRADE",
                    "failed"));
        }
    }

    /**
     * Returns the manifest package name, or null when parsing fails or throws; the parameter is
     * the APK path as given to execute.
     */
    private String getApkPackageName(final String unpackedPath) {
        try {
            final ApkManifestReader manifestReader = new ApkManifestReader(context, unpackedPath);
            if (manifestReader.isParsedSuccessfully()) {
                return manifestReader.getPackageName();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private CommandResult installOrUpgradeApplication(final String apkName, final StorageType storage) {
        String packageName = getApkPackageName(apkName);
        logger.debug("[MdmInstallCommand][installOrUpgradeApplication] packageName=%s", packageName); //$NON-NLS-1$

        int result;

        // Without a package name the install state cannot be checked, so the APK is treated as an
        // update. An installed package is updated too, and only a known package that is not yet
        // installed gets a fresh install on the chosen storage.
        if (TextUtils.isEmpty(packageName)) {
            logger.debug("[MdmInstallCommand][installOrUpgradeApplication] empty name, updating application..."); //$NON-NLS-1$
            result = applicationManager.updateApplication(apkName);
        } else if (applicationManager.isApplicationInstalled(packageName)) {
            logger.debug("[MdmInstallCommand][installOrUpgradeApplication] updating application..."); //$NON-NLS-1$
            result = applicationManager.updateApplication(apkName);
        } else {
            logger.debug("[MdmInstallCommand][installOrUpgradeApplication] installing application..."); //$NON-NLS-1$
            result = applicationManager.installApplication(apkName, storage);
        }

        // Only 0 counts as success; any other code, negative or positive, gives FAILED.
        CommandResult status = ((result == 0) ? CommandResult.OK : CommandResult.FAILED);

        logger.debug("[MdmInstallCommand][installOrUpgradeApplication] apk installation result:[%d] status[%s]", //$NON-NLS-1$
                result, status);
        return status;
    }

    /**
     * Wraps grantReadAccess so that a failure is logged and returned as false instead of thrown;
     * despite the parameter name, the argument is handed over as a file path.
     */
    protected boolean makeApkReadable(final String packageName) {
        try {
            fileSystem.grantReadAccess(packageName);

            logger.info("successfully made APK readable"); //$NON-NLS-1$
            return true;
        } catch (Exception ex) {
            logger.error("setting read access to upgrade APK failed", ex); //$NON-NLS-1$
            return false;
        }
    }
}
