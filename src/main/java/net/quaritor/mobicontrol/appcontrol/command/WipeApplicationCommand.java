/*
 * Script command that clears one application's data through ApplicationManager, taking the package
 * name from the first argument with surrounding quotes removed.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * The command to wipe application user data and reset it to it's first usage state.
 */
public class WipeApplicationCommand implements ScriptCommand {

    public static final String NAME = "wipeapplication";

    private final ApplicationManager applicationManager;
    private final Logger logger;

    @Inject
    WipeApplicationCommand(
            final ApplicationManager applicationManager,
            final Logger logger) {
        this.applicationManager = applicationManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // Only the first argument is read; any further ones are ignored, and none at all fails at
        // once.
        if (arguments.length == 0) {
            logger.error("Invalid number of parameters for", NAME);
            return CommandResult.FAILED;
        }

        final String packageName = StringUtils.removeQuotes(arguments[0]);
        // The boolean from wipeApplicationData alone decides the result; both outcomes are logged
        // at info level with the package name.
        if (applicationManager.wipeApplicationData(packageName)) {
            logger.info("Wiped '" + packageName + "' data");
            return CommandResult.OK;
        }

        logger.info("Failed to wipe '" + packageName + "' data");
        return CommandResult.FAILED;
    }
}
