package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("certificate")
public class SamsungMdmV2CertificateModule extends BaseCertificateModule {
    @Override
    protected Class<? extends CredentialStorageManager> getCredentialStorageManager() {
        return GenericCredentialStorageManager.class;
    }
}
