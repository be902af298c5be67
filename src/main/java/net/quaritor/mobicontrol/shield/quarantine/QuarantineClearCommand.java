/*
 * Script command that asks QuarantineProcessor to empty the quarantine. The arguments are ignored,
 * and the command reports OK after the request returns.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class QuarantineClearCommand implements ScriptCommand {
    public static final String NAME = "_qclr";

    private final QuarantineProcessor quarantineProcessor;
    private final Logger logger;

    @Inject
    public QuarantineClearCommand(QuarantineProcessor quarantineProcessor, Logger logger) {
        this.quarantineProcessor = quarantineProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[QuarantineClearCommand][execute] - begin");
        quarantineProcessor.requestQuarantineClearing();
        logger.debug("[QuarantineClearCommand][execute] - end");
        // The command returns OK whatever the processing does, because no result comes back from
        // requestQuarantineClearing.
        return CommandResult.OK;
    }
}
