package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Storage encryption on LG devices with an LG MDM, through the device admin.
 */
@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatiblePlatform(min = 11)
@CompatibleVendor(Vendor.LG)
@Id("encryption")
public class Lg30MdmEncryptionModule extends BaseEncryptionModule {
    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getProcessorClass() {
        return DevicePolicyStorageEncryptionProcessor.class;
    }
}
