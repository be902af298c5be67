package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;

/**
 * Applies the stored antivirus settings; while antivirus is enabled, its licence is activated
 * after the settings are in place, and a refused activation fails the apply.
 */
public class AntivirusProcessor implements FeatureProcessor {

    private final AntivirusConfigStorage antivirusConfigStorage;
    private final AntivirusManager antivirusManager;
    private final LicenseActivator licenseActivator;
    private final Context context;
    private final Logger logger;

    @Inject
    public AntivirusProcessor(final AntivirusConfigStorage antivirusConfigStorage,
                              final AntivirusManager antivirusManager,
                              @Antivirus final LicenseActivator licenseActivator,
                              final Context context,
                              final Logger logger) {
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.antivirusManager = antivirusManager;
        this.licenseActivator = licenseActivator;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        logger.debug("[AntivirusProcessor][apply] - begin");
        antivirusManager.apply(antivirusConfigStorage.get());
        if (licenseActivator.canBeActivated()) {
            try {
                licenseActivator.activateLicenseIfNeeded();
            } catch (LicenseActivationException e) {
                throw new FeatureProcessorException(AgentFeature.ANTIVIRUS_PROTECTION,
                        context.getString(R.string.license_is_not_activated), e);
            }
        }
        logger.debug("[AntivirusProcessor][apply] - end");
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        logger.debug("[AntivirusProcessor][wipe] - begin");
        antivirusManager.apply(AntivirusConfig.empty());
        logger.debug("[AntivirusProcessor][wipe] - end");
    }
}
