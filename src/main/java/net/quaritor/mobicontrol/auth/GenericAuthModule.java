/*
 * Guice module for the generic auth setup: it adds the generic password policy storage, a
 * singleton generic password policy manager, and the "DefaultScheduler" named scheduler to the
 * base auth bindings.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.policy.DefaultPolicyScheduler;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

@Id("auth")
public class GenericAuthModule extends BaseAuthModule {
    @Override
    protected void configure() {
        // Runs the base module's bindings first, then adds the generic ones.
        super.configure();

        bind(PasswordPolicyStorage.class).to(GenericPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(GenericPasswordPolicyManager.class).in(Singleton.class);

        bind(PolicyScheduler.class).annotatedWith(Names.named("DefaultScheduler")).to(DefaultPolicyScheduler.class);
    }
}
