package net.quaritor.mobicontrol.lockdown.kiosk;

import android.net.Uri;

/**
 * Reads the target of a kiosk command link: what follows "scheme://".
 */
final class CommandUris {
    private CommandUris() {
    }

    static String target(Uri commandUrl) {
        String target = commandUrl.getSchemeSpecificPart();
        if (target == null) {
            return "";
        }
        return target.startsWith("//") ? target.substring(2) : target;
    }

    /**
     * A target holding its own scheme ("http://host/clip.mp4") is taken as it is, any other as a
     * file path.
     */
    static Uri targetLocation(Uri commandUrl) {
        String target = target(commandUrl);
        return target.contains("://") ? Uri.parse(target) : Uri.fromFile(new java.io.File(target));
    }
}
