package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Storage encryption through the device admin, for an agent signed with the platform key.
 */
@CompatiblePlatform(min = 11)
@VendorOrPlatformSignatureRequired
@Id("encryption")
public class Enterprise30MdmEncryptionModule extends BaseEncryptionModule {
    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getProcessorClass() {
        return DevicePolicyStorageEncryptionProcessor.class;
    }
}
