package net.quaritor.mobicontrol.lockdown.kiosk;

import android.net.Uri;

import com.google.inject.Inject;

import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Hands a link followed on the kiosk page to the launcher of its scheme.
 */
public class KioskLaunchers {
    private final Map<String, UriLauncher> launchers;
    private final Logger logger;

    @Inject
    public KioskLaunchers(Map<String, UriLauncher> launchers, Logger logger) {
        Assert.notNull(launchers, "launchers parameter can't be null.");
        this.launchers = launchers;
        this.logger = logger;
    }

    /**
     * @return true when the link is a kiosk command and was handed to its launcher, so the web
     * view must not load it; false for a link the web view loads itself.
     */
    public boolean onNavigation(String url) throws KioskException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        UriLauncher launcher = scheme == null ? null : launchers.get(scheme.toLowerCase(Locale.ENGLISH));
        if (launcher == null) {
            return false;
        }
        boolean launched = launcher.launch(uri);
        logger.debug("[KioskLaunchers][onNavigation] %s launched: %s", url, launched);
        return true;
    }
}
