/*
 * Sets up the Guice bindings that every auth feature module shares: the Auth-annotated feature
 * processor, two singleton helpers, the "__setauth" script command and a snapshot item. Subclasses
 * call this first and then bind their own storage and policy manager.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.SetAuthCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.snapshot.PasscodeIsCompliantWithProfiles;

public abstract class BaseAuthModule extends FeatureModule {
	

    @Override
    protected void configure() {
    	bind(FeatureProcessor.class).annotatedWith(Auth.class).to(PasswordPolicyProcessor.class);
        bind(ScreenReceiverLifecycleListener.class).in(Singleton.class);
        bind(PasswordPolicyNotificationManager.class).in(Singleton.class);
        // "__setauth" is the key the script command binder maps to SetAuthCommand, so scripts
        // reach the command by that name.
        getScriptCommandBinder().addBinding("__setauth").to(SetAuthCommand.class).in(Singleton.class);
        
        getSnapshotItemBinder().addBinding("PasscodeIsCompliantWithProfiles").to(PasscodeIsCompliantWithProfiles.class).in(Singleton.class);
    	
    }
}
