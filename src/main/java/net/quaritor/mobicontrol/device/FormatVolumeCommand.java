package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardResult;

/**
 * Command "format_volume &lt;mount point&gt;" formats the storage volume mounted there.
 */
public class FormatVolumeCommand implements ScriptCommand {
    private final SdCardManager sdCardManager;
    private final Logger logger;

    @Inject
    public FormatVolumeCommand(final SdCardManager sdCardManager, final Logger logger) {
        this.sdCardManager = sdCardManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            logger.error("[FormatVolumeCommand][execute] mount point not provided");
            return CommandResult.FAILED;
        }
        final File mountPoint = new File(arguments[0]);
        try {
            final SdCardResult result = sdCardManager.format(mountPoint);
            if (result == SdCardResult.SUCCEEDED) {
                logger.info("[FormatVolumeCommand][execute] %s formatted", mountPoint);
                return CommandResult.OK;
            }
            logger.error("[FormatVolumeCommand][execute] cannot format %s: %s", mountPoint, result);
        } catch (SdCardException e) {
            logger.error(String.format("[FormatVolumeCommand][execute] cannot format %s", mountPoint), e);
        }
        return CommandResult.FAILED;
    }
}
