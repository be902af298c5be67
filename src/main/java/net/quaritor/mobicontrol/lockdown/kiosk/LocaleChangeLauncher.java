package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.feature.locale.LocaleChange;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.ToastServer;

/**
 * Handles links of the form <code>setlocale://<i>loc</i></code> where loc is the locale to switch to.
 */
public class LocaleChangeLauncher extends UriLauncher {

    public static final String NAME = "setlocale";
    private final Logger logger;

    protected LocaleChangeLauncher(Context context, Logger logger) {
        super(context);
        this.logger = logger;
    }

    @Override
    boolean launch(Uri commandUrl) throws KioskException {

        boolean success = true;
        // The host is null for a link without one; the invalid-locale log then prints "null".
        final String host = commandUrl.getHost();
        try {
            logger.debug("[LocaleChangeLauncher][launch] Changing locale to %s", host);
            LocaleChange.changeLocale(host);

        } catch (LocaleChange.IllegalLocaleMobiControlException e) {
            logger.error(String.format("[LocaleChangeLauncher][launch]Invalid Locale: '%s'", (host == null) ? "null" : host));
            ToastServer.toast(R.string.invalid_locale, Toast.LENGTH_LONG);
        } catch (Exception e) {
            logger.error(String.format("[LocaleChangeLauncher][launch]Error changing locale to '%s'", host), e);
            // Only unexpected failures return false; an invalid locale leaves success true.
            success = false;
        }

        return success;
    }

}
