package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Storage encryption on Samsung devices with MDM 2.1 and later, through the enterprise SDK.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("encryption")
public class SamsungMdmV3EncryptionModule extends BaseEncryptionModule {
    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getProcessorClass() {
        return SamsungMdmStorageEncryptionProcessor.class;
    }
}
