package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #MINIMUM_CERTIFICATE_SECURITY_LEVEL}: the lowest security level a certificate
 * must have to be accepted, kept as a number in the DeviceFeature section; wiping sets it back to
 * 0, no minimum (Samsung enterprise SDK).
 */
public class MinimumCertificateSecurityLevelFeature implements Feature {
    public static final String MINIMUM_CERTIFICATE_SECURITY_LEVEL = "MinimumCertificateSecurityLevel";
    private static final int NO_MINIMUM = 0;
    private static final StorageKey KEY = StorageKey.forSectionAndKey(BooleanBaseFeature.SECTION, MINIMUM_CERTIFICATE_SECURITY_LEVEL);

    private final SettingsStorage settingsStorage;
    private final SecurityPolicy securityPolicy;
    private final Logger logger;

    @Inject
    public MinimumCertificateSecurityLevelFeature(final SettingsStorage settingsStorage, final SecurityPolicy securityPolicy, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(securityPolicy, "securityPolicy parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    @Override
    public String getName() {
        return MINIMUM_CERTIFICATE_SECURITY_LEVEL;
    }

    @Override
    public void handle(final String action) throws FeatureException {
        final int level = APPLY.equals(action) ? settingsStorage.getValue(KEY).getInteger().or(NO_MINIMUM) : NO_MINIMUM;
        if (securityPolicy.getMinimumCertificateSecurityLevel() != level) {
            logger.debug("[MinimumCertificateSecurityLevelFeature][handle] %s: level %s", action, level);
            securityPolicy.setMinimumCertificateSecurityLevel(level);
        }
    }
}
