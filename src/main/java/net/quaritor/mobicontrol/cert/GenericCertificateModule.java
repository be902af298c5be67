package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

@CompatiblePlatform(min = 14)
@Id("certificate")
public class GenericCertificateModule extends BaseCertificateModule {
    @Override
    protected Class<? extends CredentialStorageManager> getCredentialStorageManager() {
        return GenericCredentialStorageManager.class;
    }
}
