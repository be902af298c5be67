package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Gives up the agent's device admin.
 */
public class DisableDeviceAdmin implements ScriptCommand {

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final Logger logger;

    @Inject
    public DisableDeviceAdmin(final DeviceAdministrationManager deviceAdministrationManager, final Logger logger) {
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (!deviceAdministrationManager.isAdminActive()) {
            logger.debug("[DisableDeviceAdmin][execute] device admin is not active");
            return CommandResult.OK;
        }
        deviceAdministrationManager.disableAdmin();
        logger.info("[DisableDeviceAdmin][execute] device admin disabled");
        return CommandResult.OK;
    }
}
