package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply encryption": applies the stored storage encryption policy.
 */
public class EncryptionApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "encryption";

    @Inject
    public EncryptionApplyCommandHandler(final BaseStorageEncryptionProcessor processor) {
        super(processor);
    }
}
