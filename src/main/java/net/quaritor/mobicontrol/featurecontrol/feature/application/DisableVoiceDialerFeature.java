package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Feature {@value #DISABLE_VOICE_DIALER}: while on, and always while the device is in lockdown,
 * the voice dialer application is disabled (Samsung enterprise SDK). Lockdown applies it again
 * when it starts and stops.
 */
public class DisableVoiceDialerFeature extends BooleanBaseFeature {
    public static final String DISABLE_VOICE_DIALER = "DisableVoiceDialer";
    static final String VOICE_DIALER_PACKAGE = "com.android.voicedialer";

    private final ApplicationPolicy applicationPolicy;
    private final LockdownStorage lockdownStorage;

    @Inject
    public DisableVoiceDialerFeature(final ApplicationPolicy applicationPolicy, final SettingsStorage settingsStorage, final Logger logger,
                                     final LockdownStorage lockdownStorage) {
        super(settingsStorage, DISABLE_VOICE_DIALER, logger);
        Assert.notNull(applicationPolicy, "applicationPolicy parameter can't be null.");
        Assert.notNull(lockdownStorage, "lockdownStorage parameter can't be null.");
        this.applicationPolicy = applicationPolicy;
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public boolean getFeatureStorageValue() {
        return super.getFeatureStorageValue() || lockdownStorage.isLockdownEnabled();
    }

    @Override
    public boolean getFeatureState() {
        return !applicationPolicy.getApplicationStateEnabled(VOICE_DIALER_PACKAGE);
    }

    @Override
    protected void setFeatureState(final boolean newState) {
        getLogger().debug("[DisableVoiceDialerFeature][setFeatureState] new state: %s", newState);
        if (newState) {
            applicationPolicy.setDisableApplication(VOICE_DIALER_PACKAGE);
        } else {
            applicationPolicy.setEnableApplication(VOICE_DIALER_PACKAGE);
        }
    }

    @Override
    public String getName() {
        return DISABLE_VOICE_DIALER;
    }
}
