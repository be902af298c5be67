package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

@CompatiblePlatform(max = 13)
@Id("certificate")
public class GenericPreIcsCertificateModule extends BaseCertificateModule {
    @Override
    protected Class<? extends CredentialStorageManager> getCredentialStorageManager() {
        return GenericCredentialStorageManager.class;
    }
}
