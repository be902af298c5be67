/*
 * Parses the package name for an uninstall script command and hands it to a subclass through
 * uninstallApplication. The name is the first argument, or the second when the first is the "/w"
 * switch in any letter case, with surrounding quotes removed. A missing or empty name returns
 * FAILED before any subclass code runs.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.text.TextUtils;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Command defined for uninstall functionality.
 */
public abstract class BaseUninstallCommand implements ScriptCommand {

    public static final String NAME = "uninstall";

    private final Logger logger;

    protected BaseUninstallCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments.length == 0) {
            logger.error("Not enough parameters for %s: %s", NAME, Arrays.toString(arguments));
            return CommandResult.FAILED;
        }
        String packageName = StringUtils.removeQuotes(arguments[0]);
        // "/w" form: the package name follows as the next argument, optionally prefixed with "...@@"
        if (packageName.compareToIgnoreCase("/w") == 0) {
            // The switch alone names nothing, so two arguments are needed.
            if (arguments.length < 2) {
                logger.error("Not enough parameters for %s: %s", NAME, Arrays.toString(arguments));
                return CommandResult.FAILED;
            }
            packageName = StringUtils.removeQuotes(arguments[1]);
            int i;
            // Only a "@@" after the first character splits the name, at its first occurrence:
            // "x@@com.example.app" gives "com.example.app", while a leading "@@" stays in the
            // name.
            if ((i = packageName.indexOf("@@")) > 0) {
                packageName = packageName.substring(i + "@@".length());
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            logger.debug("[%s][execute] - error - empty package name", getClass());
            return CommandResult.FAILED;
        }

        logger.debug("[%s][execute] - uninstalling '%s'", getClass(), packageName);
        uninstallApplication(packageName);

        // OK means only that a non-empty name reached the subclass; uninstallApplication returns
        // nothing to check.
        return CommandResult.OK;
    }

    protected abstract void uninstallApplication(final String packageName);
}
