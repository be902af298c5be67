/*
 * Script command that asks DefinitionProcessor for an immediate definitions update. The arguments
 * are ignored, and the command reports OK once the request has been handed off.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class ForceDefinitionsUpdateCommand implements ScriptCommand {
    public static final String NAME = "updatedefinitions";

    private final DefinitionProcessor definitionProcessor;
    private final Logger logger;

    @Inject
    public ForceDefinitionsUpdateCommand(DefinitionProcessor definitionProcessor, Logger logger) {
        this.definitionProcessor = definitionProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[ForceDefinitionsUpdateCommand][execute] - begin");
        definitionProcessor.requestDefinitionsUpdate();
        logger.debug("[ForceDefinitionsUpdateCommand][execute] - end");
        // OK means only that the request was made, because the actual download runs asynchronously
        // and may still fail.
        return CommandResult.OK;
    }
}
