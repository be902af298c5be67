package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.device.security.CredentialStorageService;

/**
 * On top of the base device bindings, adds a singleton credential storage service and maps the
 * "reset" script command to EnterpriseResetCommand.
 */
public class BaseEnterpriseDeviceModule extends BaseDeviceModule {
    @Override
    protected void configure() {
        super.configure();
        bind(CredentialStorageService.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("reset")
                .to(EnterpriseResetCommand.class).in(Singleton.class);
    }
}
