package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Apply-command handler that applies one feature through its processor.
 */
public class FeatureProcessorApplyCommandHandler implements ScriptCommand {
    private final FeatureProcessor featureProcessor;

    @Inject
    private Logger logger;

    public FeatureProcessorApplyCommandHandler(final FeatureProcessor featureProcessor) {
        this.featureProcessor = featureProcessor;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        try {
            featureProcessor.apply();
            return CommandResult.OK;
        } catch (FeatureProcessorException e) {
            logger.error(String.format("[%s][execute] failed to apply feature", getClass().getSimpleName()), e);
            return CommandResult.FAILED;
        }
    }
}
