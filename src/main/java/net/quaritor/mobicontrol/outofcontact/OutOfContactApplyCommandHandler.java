package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply outofcontact" applies the stored out-of-contact policy.
 */
public class OutOfContactApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "outofcontact";

    @Inject
    public OutOfContactApplyCommandHandler(final OutOfContactPolicyProcessor processor) {
        super(processor);
    }
}
