package net.quaritor.mobicontrol.shield.webfilter;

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
 * Applies the web filter switch. Secure web browsing is turned on only once its licence is
 * activated; a refused activation leaves it off and fails the apply.
 */
public class WebfilterProcessor implements FeatureProcessor {

    private final WebfilterConfigStorage webfilterConfigStorage;
    private final SecureWebManager secureWebManager;
    private final LicenseActivator licenseActivator;
    private final Context context;
    private final Logger logger;

    @Inject
    public WebfilterProcessor(final WebfilterConfigStorage webfilterConfigStorage,
                              final SecureWebManager secureWebManager,
                              @Webfilter final LicenseActivator licenseActivator,
                              final Context context,
                              final Logger logger) {
        this.webfilterConfigStorage = webfilterConfigStorage;
        this.secureWebManager = secureWebManager;
        this.licenseActivator = licenseActivator;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        final boolean enabled = webfilterConfigStorage.isWebfilterEnabled();
        logger.debug("[WebfilterProcessor][apply] - enabled: %s", enabled);
        if (enabled && licenseActivator.canBeActivated()) {
            try {
                licenseActivator.activateLicenseIfNeeded();
            } catch (LicenseActivationException e) {
                secureWebManager.setEnabled(false);
                throw new FeatureProcessorException(AgentFeature.ANTIVIRUS_PROTECTION,
                        context.getString(R.string.webfilter_license_activation_failed), e);
            }
        }
        secureWebManager.setEnabled(enabled);
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        secureWebManager.setEnabled(false);
    }
}
