package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Applies the stored VPN profiles through the device's VPN management; a profile that its reader
 * refuses is logged and skipped, the others are still applied.
 */
public abstract class VpnSettingsProcessor implements FeatureProcessor {
    private final VpnSettingsStorage settingsStorage;
    private final Logger logger;

    protected VpnSettingsProcessor(final VpnSettingsStorage settingsStorage, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * IPSec keys go into the device's credential storage, so a policy with an IPSec profile needs
     * it unlocked first.
     */
    public boolean needsCredentialUnlock() {
        final int count = settingsStorage.size();
        for (int i = 0; i < count; i++) {
            try {
                if (settingsStorage.getType(i) == VpnType.L2TP_IPSEC_PSK) {
                    return true;
                }
            } catch (VpnSettingsReaderException e) {
                logger.warn("[VpnSettingsProcessor][needsCredentialUnlock] profile %s: %s", i, e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        final int count = settingsStorage.size();
        for (int i = 0; i < count; i++) {
            try {
                final BaseVpnSettings settings = settingsStorage.get(i);
                if (applyProfile(settings)) {
                    logger.info("[VpnSettingsProcessor][apply] VPN profile {%s} applied", settings.getProfileName());
                } else {
                    logger.error("[VpnSettingsProcessor][apply] VPN profile {%s} could not be applied", settings.getProfileName());
                }
            } catch (VpnSettingsReaderException e) {
                logger.error("[VpnSettingsProcessor][apply] VPN profile %s refused: %s", i, e.getMessage());
            }
        }
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        final int count = settingsStorage.size();
        for (int i = 0; i < count; i++) {
            final String profileName = settingsStorage.getProfileName(i);
            if (!removeProfile(profileName)) {
                logger.warn("[VpnSettingsProcessor][wipe] VPN profile {%s} could not be removed", profileName);
            }
        }
    }

    protected abstract boolean applyProfile(BaseVpnSettings settings);

    protected abstract boolean removeProfile(String profileName);
}
