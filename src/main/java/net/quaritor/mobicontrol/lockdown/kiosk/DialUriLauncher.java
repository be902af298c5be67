package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * dial://&lt;number&gt; opens the dialer with the number.
 */
public class DialUriLauncher extends UriLauncher {

    public DialUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", CommandUris.target(commandUrl), null));
        try {
            launchIntent(intent);
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No dialer for %s", commandUrl), e);
        }
        return true;
    }
}
