package net.quaritor.mobicontrol.encryption;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;

/**
 * Bindings of every encryption module; each names the processor that encrypts on its devices.
 */
public abstract class BaseEncryptionModule extends FeatureModule {
    protected abstract Class<? extends BaseStorageEncryptionProcessor> getProcessorClass();

    @Override
    protected void configure() {
        bind(BaseStorageEncryptionProcessor.class).to(getProcessorClass()).in(Singleton.class);
        bind(EncryptionPolicyNotificationManager.class).in(Singleton.class);
        bind(StorageEncryptionSetupEventListener.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(EncryptionApplyCommandHandler.NAME).to(EncryptionApplyCommandHandler.class).in(Singleton.class);
    }
}
