package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Samsung devices enforce special characters through their own password policy, so alphanumeric
 * passwords keep the plain alphanumeric system quality.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@Id("password-quality")
public class SamsungPasswordQualityModule extends BasePasswordQualityModule {

    @Override
    protected int detectAlphanumericSystemQuality() {
        // alphanumeric quality
        return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
    }
}
