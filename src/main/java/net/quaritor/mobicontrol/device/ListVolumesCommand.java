package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

/**
 * Command "list_volumes" writes each storage volume of the device, with its state, to the agent's
 * log.
 */
public class ListVolumesCommand implements ScriptCommand {
    private final SdCardManager sdCardManager;
    private final Logger logger;

    @Inject
    public ListVolumesCommand(final SdCardManager sdCardManager, final Logger logger) {
        this.sdCardManager = sdCardManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        try {
            for (final SdCardMount mount : sdCardManager.getMounts()) {
                logger.info("[ListVolumesCommand][execute] volume %s", mount);
            }
            return CommandResult.OK;
        } catch (SdCardException e) {
            logger.error("[ListVolumesCommand][execute] cannot list the volumes", e);
            return CommandResult.FAILED;
        }
    }
}
