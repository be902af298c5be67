package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * While on, sharing the device's storage over USB is switched off, and switched off again (with
 * the toast) whenever the receiver sees it come back.
 */
public abstract class BaseEnterprise22DisableUSBMassStorageFeature extends BooleanBaseFeature {
    private final Context context;
    private final SdCardManager sdCardManager;
    private final FeatureToaster toaster;
    private volatile boolean featureRestrictionState;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (getFeatureState() && isUsbShareActive()) {
                getLogger().info("[%s][onProcess] USB storage sharing switched on against the policy (%s)", getName(), intent.getAction());
                setEnabledUsbShare(false);
                toaster.showRestrictionMessage(getToastMessage());
            }
        }
    };

    protected BaseEnterprise22DisableUSBMassStorageFeature(final Context context, final SettingsStorage settingsStorage, final String featureKeyName,
                                                           final SdCardManager sdCardManager, final FeatureToaster toaster, final Logger logger) {
        super(settingsStorage, featureKeyName, logger);
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(sdCardManager, "sdCardManager parameter can't be null.");
        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.toaster = toaster;
    }

    @Override
    public boolean getFeatureState() {
        return featureRestrictionState;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws FeatureException {
        featureRestrictionState = expectedState;
        if (expectedState && isUsbShareActive()) {
            setEnabledUsbShare(false);
            toaster.showRestrictionMessage(getToastMessage());
        }
    }

    protected boolean isUsbShareActive() {
        try {
            return sdCardManager.isUsbShareEnabled();
        } catch (final SdCardException e) {
            getLogger().error(String.format("[%s][isUsbShareActive] failed", getName()), e);
            return false;
        }
    }

    protected void setEnabledUsbShare(final boolean enabled) {
        try {
            if (enabled) {
                sdCardManager.enableUsbShare();
            } else {
                sdCardManager.disableUsbShare();
            }
        } catch (final SdCardException e) {
            getLogger().error(String.format("[%s][setEnabledUsbShare] failed, enabled=%s", getName(), enabled), e);
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_mass_storage);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return usbReceiver;
    }
}
