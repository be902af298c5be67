package net.quaritor.mobicontrol.command;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.device.ImmortalityManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command "set_persistency [on|off]" makes the agent survive a device reset by placing it in the
 * AirBeam folders, or takes it out of them again ("off", "false" or "0"). Without an argument it
 * turns persistency on.
 */
public class SetPersistencyCmd implements ScriptCommand {
    private final ImmortalityManager immortalityManager;
    private final Logger logger;

    @Inject
    public SetPersistencyCmd(final ImmortalityManager immortalityManager, final Logger logger) {
        this.immortalityManager = immortalityManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments != null && arguments.length > 0 && isOff(arguments[0])) {
            immortalityManager.resetImmortality();
            return CommandResult.OK;
        }
        try {
            immortalityManager.setImmortality();
            return CommandResult.OK;
        } catch (IOException e) {
            logger.error("[SetPersistencyCmd][execute] cannot set persistency", e);
            return CommandResult.FAILED;
        }
    }

    private static boolean isOff(final String value) {
        return "off".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) || "0".equals(value);
    }
}
