package net.quaritor.mobicontrol.lockdown.template;

import android.net.Uri;

import net.quaritor.mobicontrol.util.Assert;

/**
 * One entry of a kiosk menu: a command link such as {@code launch://com.example.app/.Main}.
 */
public class LockdownMenuItem {
    private final Uri uri;

    public LockdownMenuItem(String link) {
        Assert.notNull(link, "link parameter can't be null.");
        this.uri = Uri.parse(link);
    }

    public String getUriScheme() {
        return uri.getScheme();
    }

    public String getSchemeSpecificPart() {
        return uri.getSchemeSpecificPart();
    }

    public String getPackageName() {
        return uri.getHost();
    }
}
