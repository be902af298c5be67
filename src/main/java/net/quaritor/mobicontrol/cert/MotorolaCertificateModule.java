package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleVendor(Vendor.MOTOROLA)
@Id("certificate")
public class MotorolaCertificateModule extends BaseCertificateModule {
    @Override
    protected Class<? extends CredentialStorageManager> getCredentialStorageManager() {
        return GenericCredentialStorageManager.class;
    }
}
