package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.SecureWebBrowsing;
import com.obdator.engine.UrlCheckRunnable;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Turns the engine's secure web browsing on or off.
 */
public class SecureWebManager {

    private final Context context;
    private final SecureWebAdapter secureWebAdapter;
    private final Logger logger;

    @Inject
    public SecureWebManager(final Context context, final SecureWebAdapter secureWebAdapter, final Logger logger) {
        this.context = context;
        this.secureWebAdapter = secureWebAdapter;
        this.logger = logger;
    }

    public void setEnabled(final boolean enabled) {
        logger.debug("[SecureWebManager][setEnabled] - %s", enabled);
        UrlCheckRunnable.setListener(enabled ? secureWebAdapter : null);
        SecureWebBrowsing.setEnabled(context, enabled);
    }
}
