package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.license.LicenseService;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;

/**
 * Activates the antivirus licence with the engine maker's licence service once per run of the
 * agent; it is to be activated while antivirus is enabled.
 */
public class AntivirusLicenseActivator implements LicenseActivator {

    static final String PRODUCT = "antivirus";

    private final AntivirusConfigStorage antivirusConfigStorage;
    private final Context context;
    private final Logger logger;
    private boolean activated;

    @Inject
    public AntivirusLicenseActivator(final AntivirusConfigStorage antivirusConfigStorage, final Context context, final Logger logger) {
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean canBeActivated() {
        return antivirusConfigStorage.isAntivirusEnabled();
    }

    @Override
    public synchronized void activateLicenseIfNeeded() throws LicenseActivationException {
        if (activated) {
            return;
        }
        try {
            LicenseService.activate(context, PRODUCT);
            activated = true;
            logger.debug("[AntivirusLicenseActivator][activateLicenseIfNeeded] - licence activated");
        } catch (SecurityException e) {
            logger.error("[AntivirusLicenseActivator][activateLicenseIfNeeded] - licence activation refused", e);
            throw new LicenseActivationException(e);
        }
    }
}
