package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.policy.DefaultPolicyScheduler;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

/**
 * Feature module for platform level 11 and above that turns on password-expiration handling.
 */
@CompatiblePlatform(min = 11)
@Id("auth-password-expiration")
public class PasswordExpirationModule extends FeatureModule {
    @Override
    protected void configure() {
        // Both checkers are added to the shared policy-checker set as singletons, one for an
        // expired password and one for an expiring password.
        getPolicyCheckerBinder().addBinding().to(ExpiredPasswordPolicyChecker.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(ExpiringPasswordPolicyChecker.class).in(Singleton.class); 

        // Expiration dates are computed by the Plus30 manager.
        bind(PasswordExpirationManager.class).to(Plus30PasswordExpirationManager.class).in(Singleton.class);

        bind(PolicyScheduler.class).annotatedWith(Names.named("DefaultScheduler")).to(DefaultPolicyScheduler.class);
        // One shared instance means the expiring checker and any other user of the scheduler see
        // the same last-shown time and intervals.
        bind(ExpiringPasswordPolicyScheduler.class).in(Singleton.class); 
    }
}
