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

    /**
     * What follows "scheme://", such as {@code com.example.app/.Main}.
     */
    public String getSchemeSpecificPart() {
        String part = uri.getSchemeSpecificPart();
        return part.startsWith("//") ? part.substring(2) : part;
    }

    public String getPackageName() {
        return uri.getHost();
    }
}
