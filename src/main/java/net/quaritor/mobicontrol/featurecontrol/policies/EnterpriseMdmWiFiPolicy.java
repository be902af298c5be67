/*
 * Enforces a Wi-Fi policy on top of BaseWirelessPolicy by supplying WifiManager operations and its
 * own wifiParam. The constructor fetches the manager directly and, if one is present, registers a
 * receiver for Wi-Fi state changes. When the state settles on enabled or disabled, the receiver
 * passes wifiParam to handleWirelessIntentReceive so the base class can re-apply the policy.
 * Transitional states are only logged.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Enterprise feature policy implementation for Wi-Fi adapter.
 */
public class EnterpriseMdmWiFiPolicy extends BaseWirelessPolicy {

	/**
	 * Policy state for Wi-Fi, returned by getParam so the base class reads and updates this
	 * instance.
	 */
	private final PolicyParam wifiParam = new PolicyParam(5);

	/**
	 * Null when the system service is unavailable; in that case no receiver is registered, and the
	 * adapter is reported invalid and its radio reported off.
	 */
	private WifiManager wifiManager;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (context != null && intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // An absent extra yields -1, which wifiStateToString logs as UNKNOWN.
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                final int wifiStatePrevious = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                getLogger().info("Wi-Fi state changed, current Wi-Fi state=%s, previous Wi-Fi state=%s", wifiStateToString(wifiState), wifiStateToString(wifiStatePrevious));
                // Only settled states trigger re-enforcement, so enabling and disabling broadcasts
                // do not apply the policy twice.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Wi-Fi has changed state, re-enforce the feature
                    handleWirelessIntentReceive(context, wifiParam);
                }
            }
        }
    };

    @Inject
	public EnterpriseMdmWiFiPolicy(@NotNull final Context context,
		@NotNull final Logger logger,
		@NotNull final Handler handler,
		@NotNull FeatureToaster featureToaster) {
		super(context, logger, handler, featureToaster);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
	}

    @Override
    protected PolicyParam getParam() {
        return wifiParam;
    }

    @Override
    protected boolean isWirelessAdapterValid() {
        return wifiManager != null;

    }

    @Override
    protected boolean setWirelessRadioEnabled(final boolean enable) {
        // Returns whether the manager accepted the request; the resulting state change is seen
        // later by wifiReceiver.
        return wifiManager.setWifiEnabled(enable);
    }

    @Override
    protected boolean isWirelessRadioEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Each pair of cases shares one branch and picks the transitional or settled label by a second
     * comparison. For example, WIFI_STATE_DISABLING gives TURNING_OFF and WIFI_STATE_DISABLED
     * gives OFF, matching the labels from bluetoothStateToString.
     */
    private static String wifiStateToString(final int wifiState) {
        String stateName;
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:  // FALLTHROUGH
            case WifiManager.WIFI_STATE_DISABLED:
                stateName = wifiState == WifiManager.WIFI_STATE_DISABLING? "TURNING_OFF": "OFF";
                break;

            case WifiManager.WIFI_STATE_ENABLING:  // FALLTHROUGH
            case WifiManager.WIFI_STATE_ENABLED:
                stateName = wifiState == WifiManager.WIFI_STATE_ENABLING? "TURNING_ON": "ON";
                break;

            default:
                stateName = "UNKNOWN";
                break;
        }

        return stateName;
    }
}
