package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.module.Id;

/**
 * Storage encryption through the device admin.
 */
@Id("encryption")
public class GenericEncryptionModule extends BaseEncryptionModule {
    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getProcessorClass() {
        return DevicePolicyStorageEncryptionProcessor.class;
    }
}
