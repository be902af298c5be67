package net.quaritor.mobicontrol.auth;

import android.content.Context;

/**
 * A password quality in two numberings: the one the settings storage keeps and the
 * DevicePolicyManager PASSWORD_QUALITY_* value.
 */
public interface PasswordQuality {
    int getSettingsQuality();

    int getSystemQuality();

    String toDisplayString(Context context);
}
