package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Password policy with symbols, history and expiration on Samsung devices with MDM 1.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM1})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("auth")
public class SamsungMdmV1AuthModule extends BaseAuthModule {
    @Override
    protected void configure() {
        super.configure();
        bind(PasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
    }
}
