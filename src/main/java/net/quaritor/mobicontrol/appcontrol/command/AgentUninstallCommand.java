package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Removes the agent from the device: its device admin is given up, its uninstallation enabled and
 * the agent's own package submitted for uninstallation.
 */
public class AgentUninstallCommand implements ScriptCommand {

    private final Context context;
    private final ApplicationManager applicationManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final Logger logger;

    @Inject
    public AgentUninstallCommand(final Context context, final ApplicationManager applicationManager,
            final DeviceAdministrationManager deviceAdministrationManager, final Logger logger) {
        this.context = context;
        this.applicationManager = applicationManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final String packageName = context.getPackageName();
        logger.debug("[AgentUninstallCommand][execute] uninstalling '%s'", packageName);
        if (deviceAdministrationManager.isAdminActive()) {
            deviceAdministrationManager.disableAdmin();
        }
        if (!applicationManager.isApplicationUninstallEnabled(packageName)) {
            applicationManager.enableApplicationUninstallation(packageName);
        }
        if (applicationManager.uninstallApplication(packageName) < 0) {
            logger.error("[AgentUninstallCommand][execute] failed to uninstall '%s'", packageName);
            return CommandResult.FAILED;
        }
        return CommandResult.OK;
    }
}
