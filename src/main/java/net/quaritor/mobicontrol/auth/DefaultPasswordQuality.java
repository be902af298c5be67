/*
 * Lists the built-in password qualities, each pairing a settings integer, a system integer and a
 * display string resource. In declaration order the system values ascend from 0. Apart from
 * UNSPECIFIED's -1, the settings values descend from 3 to 0. fromSettings and fromSystem in the
 * quality manager map stored and device integers to these constants.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

public enum DefaultPasswordQuality implements PasswordQuality {

    /**
     * Its settings value of -1 is the fallback quality that BasePasswordPolicyStorage.read uses.
     */
    UNSPECIFIED(-1, 0, R.string.str_password_quality_unspecified),

    PATTERN(3, 0x10000, R.string.str_password_quality_something),

    NUMERIC(2, 0x20000, R.string.str_password_quality_numeric),

    ALPHABETIC(1, 0x40000, R.string.str_password_quality_alphabetic),

    /**
     * Shares settings value 0 with AlphanumericPasswordQuality, but the two have different system
     * values.
     */
    ALPHANUMERIC(0, 0x50000, R.string.str_password_quality_alphanumeric);


    private final int settingsQuality;
    private final int systemQuality;
    private final int stringResourceId;

    DefaultPasswordQuality(int settingsQuality, int systemQuality, int stringResourceId) {
        this.settingsQuality = settingsQuality;
        this.systemQuality = systemQuality;
        this.stringResourceId = stringResourceId;
    }

    @Override
    public int getSettingsQuality() {
        return settingsQuality;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public String toDisplayString(@NotNull Context context) {
        // Unlike AlphanumericPasswordQuality, no runtime check is made here; the context is only
        // marked @NotNull.
        return context.getString(stringResourceId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordQuality");
        // name() puts the constant's identifier into the output, not the display string.
        sb.append("{name=").append(name());
        sb.append(", settingsQuality=").append(settingsQuality);
        sb.append(", systemQuality=").append(systemQuality);
        sb.append(", stringResourceId=").append(stringResourceId);
        sb.append('}');
        return sb.toString();
    }
}
