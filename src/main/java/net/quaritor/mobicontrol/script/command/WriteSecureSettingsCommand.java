package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

/**
 * Command "writesecuresetting" writes one device setting:
 * "writesecuresetting &lt;name&gt; &lt;value&gt;" to the secure settings,
 * "writesecuresetting system &lt;name&gt; &lt;value&gt;" to the system settings, and
 * "writesecuresetting &lt;content uri&gt; &lt;name&gt; &lt;value&gt;" to the settings provider at that URI.
 */
public class WriteSecureSettingsCommand implements ScriptCommand {
    private static final String SYSTEM = "system";

    private final SecureSettingsManager secureSettingsManager;
    private final Logger logger;

    @Inject
    public WriteSecureSettingsCommand(final SecureSettingsManager secureSettingsManager, final Logger logger) {
        this.secureSettingsManager = secureSettingsManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final boolean written;
        if (arguments != null && arguments.length == 2) {
            written = secureSettingsManager.writeSecureSetting(arguments[0], arguments[1]);
        } else if (arguments != null && arguments.length == 3 && SYSTEM.equalsIgnoreCase(arguments[0])) {
            written = secureSettingsManager.writeSystemSetting(arguments[1], arguments[2]);
        } else if (arguments != null && arguments.length == 3) {
            written = secureSettingsManager.writeSetting(arguments[0], arguments[1], arguments[2]);
        } else {
            logger.error("[WriteSecureSettingsCommand][execute] expected [system|<uri>] <name> <value>");
            return CommandResult.FAILED;
        }
        return written ? CommandResult.OK : CommandResult.FAILED;
    }
}
