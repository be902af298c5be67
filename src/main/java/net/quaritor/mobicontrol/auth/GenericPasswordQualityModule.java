/*
 * Picks the system password quality used for alphanumeric policies from the OS level and the
 * device maker.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.os.Build;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.OsVersion;

@Id("password-quality")
public class GenericPasswordQualityModule extends BasePasswordQualityModule {

    @Override
    protected int detectAlphanumericSystemQuality() {
        // API 11 or newer from any maker other than "HTC" gets complex quality; older systems or
        // HTC devices fall back to plain alphanumeric. Putting the literal first keeps a null
        // manufacturer name from throwing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && !"HTC".equals(OsVersion.getManufacturerName())) {
            // complex quality
            return PasswordQualityManager.PASSWORD_QUALITY_COMPLEX;
        } else {
            // alphanumeric quality
            return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        }
    }
}
