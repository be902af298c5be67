/*
 * Dependency injection module for the "call-policy" feature. It binds the processor, storage,
 * manager and notifier, the last three as singletons. It also registers the apply handler under
 * its command name.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

@Id("call-policy")
public class CallPolicyModule extends FeatureModule {

    @Override
    protected void configure() {
        // The processor is reachable only as a FeatureProcessor qualified with the Call
        // annotation.
        bind(FeatureProcessor.class).annotatedWith(Call.class).to(CallPolicyProcessor.class);
        bind(CallPolicyStorage.class).in(Singleton.class);
        bind(CallPolicyManager.class).in(Singleton.class);
        bind(CallPolicyNotifier.class).in(Singleton.class);

        // Adds the phone call policy handler to the apply-command map, keyed by its NAME.
        getApplyCommandBinder()
                .addBinding(ApplyPhoneCallPolicyHandler.NAME)
                .to(ApplyPhoneCallPolicyHandler.class)
                .in(Singleton.class);

    }
}
