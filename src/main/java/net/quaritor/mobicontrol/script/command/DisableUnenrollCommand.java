package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Command "disable_unenroll [on|off]" stops the user from unenrolling the device from the agent's
 * screens, or allows it again ("off", "false" or "0"). Without an argument it blocks unenrolling.
 */
public class DisableUnenrollCommand implements ScriptCommand {
    public static final StorageKey IS_UNENROLL_BLOCKED = StorageKey.forSectionAndKey("Device", "DisableUnenroll");

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public DisableUnenrollCommand(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final boolean blocked = arguments == null || arguments.length == 0 || !isOff(arguments[0]);
        logger.debug("[DisableUnenrollCommand][execute] unenroll blocked: %s", blocked);
        return storage.setValue(IS_UNENROLL_BLOCKED, StorageValue.fromBoolean(blocked)) ? CommandResult.OK : CommandResult.FAILED;
    }

    private static boolean isOff(final String value) {
        return "off".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) || "0".equals(value);
    }
}
