package net.quaritor.mobicontrol.cert;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the certificate inventory, one storage for metadata and content, and the certificates
 * waiting for the platform's installer; each module names the credential storage manager of its
 * devices.
 */
public abstract class BaseCertificateModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PersistentCertificateMetadataStorage.class).in(Singleton.class);
        bind(CertificateMetadataStorage.class).to(PersistentCertificateMetadataStorage.class);
        bind(CertificateDataStorage.class).to(PersistentCertificateMetadataStorage.class);
        bind(CredentialStorageManager.class).to(getCredentialStorageManager()).in(Singleton.class);
        bind(PendingCertificateStore.class).in(Singleton.class);
        bind(PendingCertificateListener.class).in(Singleton.class);
    }

    protected abstract Class<? extends CredentialStorageManager> getCredentialStorageManager();
}
