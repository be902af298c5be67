/*
 * Keeps NFC off while the policy is on, and can restore it afterwards. Applying the policy records
 * whether NFC was on, switches it off, and registers a receiver for adapter state changes. While
 * the policy holds, any adapter turning on is disabled again and a restriction toast is shown.
 * Lifting the policy re-enables NFC only if it was on when the policy was applied, then
 * unregisters the receiver. Without an NFC adapter, only a request to apply the policy fails, and
 * lifting it changes no state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * SAMSUNG MDM 4.0 Feature for disabling/reverting NFC.
 */
@Permission(id = "android.permission.NFC", target = NfcAdapter.class)
public class Enterprise40DisableNfcFeature extends BooleanBaseFeature {
    private static final String TAG = Enterprise40DisableNfcFeature.class.getSimpleName();
    private static final String DISABLE_NFC = "DisableNFC";

    private final Context context;
    private final NfcAdapter nfcAdapter;
    private final FeatureToaster toaster;

    /**
     * Held only in memory; it starts false and is changed only when an adapter exists.
     */
    private boolean featureRestrictionState;
    /**
     * Set only when the policy is applied, and read when it is lifted to decide whether NFC should
     * be switched back on.
     */
    private boolean isRequiredRadioReEnabled;
    
    /**
     * Constructor NOT to be invoked directly, Guice injectable constructor.
     *
     * @param context         instance of {@link Context}.
     * @param settingsStorage instance of {@link SettingsStorage}.
     * @param toaster         instance of {@link FeatureToaster}.
     * @param logger          instance of {@link Logger}.
     */
    @Inject
    public Enterprise40DisableNfcFeature(final Context context, final SettingsStorage settingsStorage,
                                  final FeatureToaster toaster, final Logger logger) {
        super(settingsStorage, DISABLE_NFC, false, logger);

        Assert.notNull(toaster, "toaster parameter can't be null.");

        this.toaster = toaster;
        this.context = context;
        // getDefaultAdapter returns null on devices without NFC hardware; setFeatureState handles
        // that case.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return nfcReceiver;
    }

    @Override
    public String getName() {
        return DISABLE_NFC;
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_nfc);
    }

    @Override
    public boolean getFeatureState() {
        return this.featureRestrictionState;
    }

    @Override
    protected void setFeatureState(final boolean newState) throws FeatureException {
        if (this.nfcAdapter == null) {
            // without NFC support only a request to disable NFC fails
            if (newState) {
                getLogger().error("[%s] NFC not supported on device", TAG);
                throw new FeatureException(new DeviceFeaturePolicyException("NFC not supported on device"));
            }
        } else {
        	if (newState) {
        		// Captured before disabling. If NFC is on, this is true and the adapter is
        		// disabled; if NFC is off, it is false, nothing is done and nothing is restored
        		// later.
        		isRequiredRadioReEnabled = nfcAdapter.isEnabled();
        		if (isRequiredRadioReEnabled) {
        			// sync state(disabled) with policy(enforced)
        			getLogger().info("[%s] Disabling NFC due to server policy..", TAG);
        			nfcAdapter.disable();
        		}
        	}
        	
        	featureRestrictionState = newState;
        	getLogger().debug("[%s] Updated feature restriction state to %s", TAG, featureRestrictionState);
        	
        	// Example: policy applied while NFC was on, then lifted while NFC is still off, leads
        	// to enable(). If NFC was off when applied, it stays off.
        	if (!newState && isRequiredRadioReEnabled && !nfcAdapter.isEnabled()) {
        		getLogger().info("[%s] Enabling NFC as policy is lifted ..", TAG);
        		nfcAdapter.enable();
        	}
        	
            // The receiver is registered while the policy holds so that attempts to turn NFC on
            // are caught, and unregistered once the policy is lifted.
            if (getFeatureState()) {
                registerContextReceiver(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            } else {
                unregisterContextReceiver();
            }
        }
    }

    private final BroadcastReceiver nfcReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);

                // Only STATE_TURNING_ON is acted on; -1 (missing extra) and other states are
                // ignored. Disabling during turn-on reverses an attempt to switch NFC on while the
                // policy is in force.
                if (getFeatureState() && state == NfcAdapter.STATE_TURNING_ON) {
                    Enterprise40DisableNfcFeature.this.nfcAdapter.disable();
                    getLogger().debug("[%s] Nfc policy conflict detected {state=%s}, disabled Nfc ..", TAG, NfcAdapter.STATE_TURNING_ON);
                    toaster.showRestrictionMessage(getToastMessage()); 
                }
            }
        }
    };
}
