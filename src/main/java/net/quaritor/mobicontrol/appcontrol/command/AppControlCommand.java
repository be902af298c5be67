package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AppControl;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * "appcontrol": applies the program-control list the server stored.
 */
public class AppControlCommand implements ScriptCommand {

    public static final String NAME = "appcontrol";

    private final FeatureProcessor programControlProcessor;
    private final Logger logger;

    @Inject
    AppControlCommand(@AppControl final FeatureProcessor programControlProcessor, final Logger logger) {
        this.programControlProcessor = programControlProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        try {
            programControlProcessor.apply();
            return CommandResult.OK;
        } catch (final FeatureProcessorException e) {
            logger.error("[AppControlCommand][execute] program control failed", e);
            return CommandResult.FAILED;
        }
    }
}
