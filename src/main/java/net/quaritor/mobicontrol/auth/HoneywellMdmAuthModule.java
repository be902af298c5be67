package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Password policy with symbols, history and expiration for the agent signed with the device
 * maker's platform key.
 */
@Id("auth")
@PlatformSignatureRequired
public class HoneywellMdmAuthModule extends BaseAuthModule {
    @Override
    protected void configure() {
        super.configure();
        bind(PasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
    }
}
