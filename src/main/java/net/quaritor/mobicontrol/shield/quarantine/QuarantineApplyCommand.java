package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class QuarantineApplyCommand extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "quarantine";

    @Inject
    public QuarantineApplyCommand(@Quarantine final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
