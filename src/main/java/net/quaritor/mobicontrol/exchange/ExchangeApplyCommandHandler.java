package net.quaritor.mobicontrol.exchange;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply exchange": applies the stored Exchange section through the Exchange processor.
 */
public class ExchangeApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "exchange";

    @Inject
    public ExchangeApplyCommandHandler(@Exchange final FeatureProcessor processor) {
        super(processor);
    }
}
