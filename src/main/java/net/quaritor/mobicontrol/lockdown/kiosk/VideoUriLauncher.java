package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * movie://&lt;file or URL&gt; plays a video.
 */
public class VideoUriLauncher extends UriLauncher {

    public VideoUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CommandUris.targetLocation(commandUrl), "video/*");
        try {
            launchIntent(intent);
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No player for %s", commandUrl), e);
        }
        return true;
    }
}
