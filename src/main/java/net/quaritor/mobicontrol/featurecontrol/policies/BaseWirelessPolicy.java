package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Handler;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Policy over a wireless radio (Bluetooth, Wi-Fi): disabling switches the radio off and keeps it
 * off, switching it off again and telling the user whenever it is switched on; enabling lets the
 * user have it again.
 */
public abstract class BaseWirelessPolicy implements DeviceFeaturePolicy {
    private static final int BLUETOOTH_POLICY_TYPE = 4;

    private final Context context;
    private final Logger logger;
    private final Handler handler;
    private final FeatureToaster featureToaster;

    protected BaseWirelessPolicy(final Context context, final Logger logger, final Handler handler, final FeatureToaster featureToaster) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(handler, "handler parameter can't be null.");
        Assert.notNull(featureToaster, "featureToaster parameter can't be null.");
        this.context = context;
        this.logger = logger;
        this.handler = handler;
        this.featureToaster = featureToaster;
    }

    protected abstract boolean setWirelessRadioEnabled(boolean enable);

    protected abstract boolean isWirelessRadioEnabled();

    protected abstract PolicyParam getParam();

    protected abstract boolean isWirelessAdapterValid();

    protected Logger getLogger() {
        return logger;
    }

    @Override
    public int getPolicyType() {
        return getParam().getType();
    }

    @Override
    public void setFeatureEnabled(final boolean enable) throws DeviceFeaturePolicyException {
        final PolicyParam param = getParam();
        final boolean isEnabledPhysical = isWirelessRadioEnabled();
        FeatureUtils.dumpFunctionInput(logger, param, getClass(), "setFeatureEnabled", enable, isEnabledPhysical);
        synchronized (param.getSyncLock()) {
            param.setSettingsEnabled(enable);
            param.setEnabled(enable);
            if (!enable) {
                param.setNeverDisabled(false);
                if (isEnabledPhysical) {
                    if (!isWirelessAdapterValid() || !setWirelessRadioEnabled(false)) {
                        throw new DeviceFeaturePolicyException("Failed switching the radio off");
                    }
                }
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return getParam().isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        return getParam().isEnabled() && isWirelessRadioEnabled();
    }

    @Override
    public void initSettings() {
        getParam().setSettingsEnabled(true);
        getParam().setEnabled(isWirelessRadioEnabled());
    }

    /**
     * Called by the radio's state receiver: while the policy disables the radio and it has been
     * switched on, it is switched off again and the user is told.
     */
    protected void handleWirelessIntentReceive(final Context receiverContext, final PolicyParam param) {
        if (param.isSettingsEnabled() || !isWirelessAdapterValid() || !isWirelessRadioEnabled()) {
            return;
        }
        logger.info("[%s][handleWirelessIntentReceive] radio switched on against the policy, switching it off", getClass().getSimpleName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!setWirelessRadioEnabled(false)) {
                    logger.error("[%s][handleWirelessIntentReceive] failed switching the radio off", getClass().getSimpleName());
                }
            }
        });
        featureToaster.showRestrictionMessage(context.getString(param.getType() == BLUETOOTH_POLICY_TYPE
                ? R.string.str_toast_disable_bt : R.string.str_toast_disable_wifi));
    }
}
