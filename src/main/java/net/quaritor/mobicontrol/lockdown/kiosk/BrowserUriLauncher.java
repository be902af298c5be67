package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * browser://&lt;address&gt; opens http://&lt;address&gt; in the browser.
 */
public class BrowserUriLauncher extends UriLauncher {

    public BrowserUriLauncher(Context context) {
        super(context);
    }

    protected String getWebScheme() {
        return "http";
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        Uri page = Uri.parse(getWebScheme() + "://" + CommandUris.target(commandUrl));
        try {
            launchIntent(new Intent(Intent.ACTION_VIEW, page));
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No browser for %s", commandUrl), e);
        }
        return true;
    }
}
