package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.license.LicenseService;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;

/**
 * Activates the web filter licence with the engine maker's licence service once per run of the
 * agent; it is to be activated while the web filter is enabled.
 */
public class SecureWebLicenseActivator implements LicenseActivator {

    static final String PRODUCT = "webfilter";

    private final WebfilterConfigStorage webfilterConfigStorage;
    private final Context context;
    private final Logger logger;
    private boolean activated;

    @Inject
    public SecureWebLicenseActivator(final WebfilterConfigStorage webfilterConfigStorage, final Context context, final Logger logger) {
        this.webfilterConfigStorage = webfilterConfigStorage;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean canBeActivated() {
        return webfilterConfigStorage.isWebfilterEnabled();
    }

    @Override
    public synchronized void activateLicenseIfNeeded() throws LicenseActivationException {
        if (activated) {
            return;
        }
        try {
            LicenseService.activate(context, PRODUCT);
            activated = true;
        } catch (SecurityException e) {
            logger.error("[SecureWebLicenseActivator][activateLicenseIfNeeded] - licence activation refused", e);
            throw new LicenseActivationException(e);
        }
    }
}
