package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.LG_MDM1, Mdm.LG_MDM2})
@CompatibleVendor(Vendor.LG)
@Id("certificate")
public class LgCertModule extends BaseCertificateModule {
    @Override
    protected Class<? extends CredentialStorageManager> getCredentialStorageManager() {
        return GenericCredentialStorageManager.class;
    }
}
