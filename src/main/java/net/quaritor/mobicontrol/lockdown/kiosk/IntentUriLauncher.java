package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * intent://...#Intent;...;end starts the intent the link describes.
 */
public class IntentUriLauncher extends UriLauncher {

    public IntentUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        try {
            launchIntent(Intent.parseUri(commandUrl.toString(), Intent.URI_INTENT_SCHEME));
        } catch (URISyntaxException e) {
            throw new KioskException(String.format("Invalid intent link %s", commandUrl), e);
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No activity for %s", commandUrl), e);
        }
        return true;
    }
}
