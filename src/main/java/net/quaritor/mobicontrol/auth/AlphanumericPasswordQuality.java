/*
 * Holds a password quality whose system value is given at construction and whose settings value is
 * fixed at zero. Equality and hash code depend only on that system value. The display text and the
 * string form both use the alphanumeric string resource.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

public class AlphanumericPasswordQuality implements PasswordQuality {

    public static final int PASSWORD_QUALITY_COMPLEX = 0x60000;
    public static final int HONEY_COMB_API_LEVEL = 11;

    private final int systemQuality;

    public AlphanumericPasswordQuality(int systemQuality) {
        this.systemQuality = systemQuality;
    }

    @Override
    public int getSettingsQuality() {
        // Zero is also the settings value of DefaultPasswordQuality.ALPHANUMERIC, so reading
        // either back from settings gives the same stored number.
        return 0;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual;

        if (this == o) {
            isEqual = true;
        } else {
            // Because the exact classes are compared, a subclass instance never equals this one,
            // and neither does a DefaultPasswordQuality constant with the same system value.
            isEqual = o != null && getClass() == o.getClass();

            if (isEqual) {
                AlphanumericPasswordQuality that = (AlphanumericPasswordQuality) o;
                isEqual = (systemQuality == that.systemQuality);
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same single field that equals compares, so equal instances always hash alike.
        return systemQuality;
    }

    @Override
    public String toDisplayString(Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        return context.getString(R.string.str_password_quality_alphanumeric);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AlphanumericPasswordQuality");
        sb.append("{name=").append("ALPHANUMERIC");
        sb.append(", settingsQuality=").append(getSettingsQuality());
        sb.append(", systemQuality=").append(systemQuality);
        sb.append(", stringResourceId=").append(R.string.str_password_quality_alphanumeric);
        sb.append('}');
        return sb.toString();
    }
}
