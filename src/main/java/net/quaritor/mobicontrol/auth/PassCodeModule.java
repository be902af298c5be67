package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Reports in the snapshot whether the device has a passcode, and lets scripts set it
 * ("resetpassword").
 */
@Id("passcode")
public class PassCodeModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(PassCodeManager.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding(PassCodePresentStatus.NAME).to(PassCodePresentStatus.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ResetPasswordCommand.NAME).to(ResetPasswordCommand.class);
    }
}
