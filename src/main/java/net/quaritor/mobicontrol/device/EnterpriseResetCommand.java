package net.quaritor.mobicontrol.device;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command "reset" restarts the device, which the agent may do where the device's maker signed it.
 */
public class EnterpriseResetCommand implements ScriptCommand {
    private final Context context;
    private final Logger logger;

    @Inject
    public EnterpriseResetCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.info("[EnterpriseResetCommand][execute] restarting the device");
        try {
            ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
            return CommandResult.OK;
        } catch (SecurityException e) {
            logger.error("[EnterpriseResetCommand][execute] the agent may not restart the device", e);
            return CommandResult.FAILED;
        }
    }
}
