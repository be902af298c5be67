package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * action://&lt;intent action&gt; starts the activity for the action, for example
 * action://android.settings.WIFI_SETTINGS.
 */
public class ActionUriLauncher extends UriLauncher {

    public ActionUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        try {
            launchIntent(new Intent(CommandUris.target(commandUrl)));
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No activity for %s", commandUrl), e);
        }
        return true;
    }
}
