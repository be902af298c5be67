/*
 * Auth module for platform level 11 and above on builds with a vendor or platform signature. It
 * adds the MDM policy storage and a singleton enterprise policy manager to the shared auth
 * bindings.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

@CompatiblePlatform(min=11)
@Id("auth")
@VendorOrPlatformSignatureRequired
public class Enterprise30MdmAuthModule extends BaseAuthModule {

    @Override
    protected void configure() {
    	// Calling super first installs the shared bindings. The storage binding has no scope, so
    	// Guice makes a new instance for each injection.
    	super.configure();
        bind(PasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
    }
}
