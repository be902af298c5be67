package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;

/**
 * file://&lt;path&gt; opens the file with the application for its type.
 */
public class FileUriLauncher extends UriLauncher {

    public FileUriLauncher(Context context) {
        super(context);
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {
        Uri file = CommandUris.targetLocation(commandUrl);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, type == null ? "*/*" : type);
        try {
            launchIntent(intent);
        } catch (android.content.ActivityNotFoundException e) {
            throw new KioskException(String.format("No application for %s", commandUrl), e);
        }
        return true;
    }
}
