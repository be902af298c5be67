package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Storage encryption on Samsung devices with MDM 2, through the enterprise SDK.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("encryption")
public class SamsungMdmV2EncryptionModule extends BaseEncryptionModule {
    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getProcessorClass() {
        return SamsungMdmStorageEncryptionProcessor.class;
    }
}
