package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply featurecontrol": applies the stored DeviceFeature section through the device feature
 * processor.
 */
public class ApplyFeatureControlHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "featurecontrol";

    @Inject
    public ApplyFeatureControlHandler(@DeviceFeature final FeatureProcessor processor) {
        super(processor);
    }
}
