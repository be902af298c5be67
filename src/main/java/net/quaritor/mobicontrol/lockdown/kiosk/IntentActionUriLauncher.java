package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * intentaction://&lt;intent action&gt;/&lt;data URI&gt; starts the activity for the action on the
 * data, for example intentaction://android.intent.action.VIEW/geo:0,0?q=Toronto.
 */
public class IntentActionUriLauncher extends UriLauncher {

    public IntentActionUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        String target = CommandUris.target(commandUrl);
        int slash = target.indexOf('/');
        Intent intent = slash < 0 ? new Intent(target)
                : new Intent(target.substring(0, slash), Uri.parse(target.substring(slash + 1)));
        try {
            launchIntent(intent);
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No activity for %s", commandUrl), e);
        }
        return true;
    }
}
