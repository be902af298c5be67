package net.quaritor.mobicontrol.device;

import android.content.Context;
import android.os.RecoverySystem;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Command "install_system_update &lt;package file&gt;" restarts the device into recovery, which
 * installs the system update package. The file name may use the agent's path tokens, such as
 * %sdcard%.
 */
public class MotoSystemUpdateCmd implements ScriptCommand {
    private final Context context;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public MotoSystemUpdateCmd(final Context context, final Environment environment, final Logger logger) {
        this.context = context;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[MotoSystemUpdateCmd][execute] update package not provided");
            return CommandResult.FAILED;
        }
        final File updatePackage = new File(environment.getRealPath(arguments[0]));
        if (!updatePackage.isFile()) {
            logger.error("[MotoSystemUpdateCmd][execute] no update package %s", updatePackage);
            return CommandResult.FAILED;
        }
        try {
            logger.info("[MotoSystemUpdateCmd][execute] installing system update %s", updatePackage);
            RecoverySystem.installPackage(context, updatePackage);
            return CommandResult.OK;
        } catch (IOException | SecurityException e) {
            logger.error(String.format("[MotoSystemUpdateCmd][execute] cannot install %s", updatePackage), e);
            return CommandResult.FAILED;
        }
    }
}
