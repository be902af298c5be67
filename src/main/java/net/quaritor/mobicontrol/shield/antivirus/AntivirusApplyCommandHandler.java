package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class AntivirusApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = AgentFeature.ANTIVIRUS_PROTECTION.getName();

    @Inject
    public AntivirusApplyCommandHandler(@Antivirus final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
