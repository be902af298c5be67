/*
 * Maps settings and system quality codes onto the injected set of supported PasswordQuality
 * values, falling back to DefaultPasswordQuality.UNSPECIFIED when nothing matches. It also adjusts
 * a quality according to whether special characters are required.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.os.Build;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.util.OsVersion;

public class PasswordQualityManager {

    /**
     * System quality code for complex passwords, shared with PasswordPolicy's switch on
     * getSystemQuality.
     */
    public static final int PASSWORD_QUALITY_COMPLEX = 393216;

    private Set<PasswordQuality> supportedPasswordQualities;

    @Inject
    PasswordQualityManager(@PasswordQualities final Set<PasswordQuality> supportedPasswordQualities) {
        this.supportedPasswordQualities = supportedPasswordQualities;
    }


    public PasswordQuality fromSettings(final int settingsQuality) {

        // Returns the first match in the set's iteration order, so if two qualities share a
        // settings code, which one wins depends on that order.
        for (final PasswordQuality quality : supportedPasswordQualities) {
            if (settingsQuality == quality.getSettingsQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

	/**
	 * Complex without special characters is downgraded to alphanumeric. With special characters, a
	 * quality whose settings code is 0 is raised to complex, but only if the device is not an HTC,
	 * runs Honeycomb or later, and is not already complex. Every other combination is returned
	 * unchanged.
	 */
	public PasswordQuality adjustPasswordQuality(PasswordQuality passwordQuality, boolean hasSpecialChars) {

		if (!hasSpecialChars && passwordQuality.getSystemQuality() == PASSWORD_QUALITY_COMPLEX) {
			passwordQuality = new AlphanumericPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
		} else if (hasSpecialChars && passwordQuality.getSettingsQuality() == 0 && !OsVersion.getManufacturerName().equalsIgnoreCase("HTC")
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && passwordQuality.getSystemQuality() != PASSWORD_QUALITY_COMPLEX) {
			passwordQuality = new AlphanumericPasswordQuality(PASSWORD_QUALITY_COMPLEX);
		}

		return passwordQuality;
	}

    public PasswordQuality fromSystem(final int systemQuality) {
        // Same first-match rule as fromSettings, keyed on the system code instead.
        for (final PasswordQuality quality : supportedPasswordQualities) {
            if (systemQuality == quality.getSystemQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

}
