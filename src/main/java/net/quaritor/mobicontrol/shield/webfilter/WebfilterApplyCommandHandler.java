package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class WebfilterApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "webfilter";

    @Inject
    public WebfilterApplyCommandHandler(@Webfilter final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
