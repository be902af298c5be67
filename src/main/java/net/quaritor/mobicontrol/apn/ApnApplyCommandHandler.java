package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply apn": applies the stored access point names.
 */
public class ApnApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "apn";

    @Inject
    public ApnApplyCommandHandler(@Apn final FeatureProcessor processor) {
        super(processor);
    }
}
