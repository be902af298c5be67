/*
 * Enforces a Bluetooth policy on top of BaseWirelessPolicy by supplying the adapter operations and
 * its own bluetoothParam. The default adapter is looked up in a task posted to the given handler.
 * Only if an adapter exists is a receiver registered for adapter state changes. When the reported
 * state settles on ON or OFF, the receiver hands bluetoothParam to handleWirelessIntentReceive so
 * the base class can re-apply the policy; the turning states are only logged.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Enterprise feature policy implementation for Bluetooth adapter.
 */
@Permissions(
		{
				@Permission(id = "android.permission.BLUETOOTH", target = BluetoothAdapter.class),
				@Permission(id = "android.permission.BLUETOOTH_ADMIN", target = BluetoothAdapter.class)
		}
)
public class EnterpriseMdmBluetoothPolicy extends BaseWirelessPolicy {

	// Policy state for Bluetooth, returned by getParam so the base class reads and updates this
	// instance.
	private final PolicyParam bluetoothParam = new PolicyParam(4);
	// Stays null until the posted task runs, and also on a device with no adapter;
	// isWirelessAdapterValid and isWirelessRadioEnabled report false in either case.
	private BluetoothAdapter defaultBluetoothAdapter;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (context != null && intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to 0, which matches none of the adapter state constants
                // and is logged as UNKNOWN.
                final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                final int bluetoothStatePrevious = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                getLogger().info("Bluetooth state changed, current BT state=%s, previous BT state=%s", bluetoothStateToString(bluetoothState),
                        bluetoothStateToString(bluetoothStatePrevious));
                // Re-enforcement waits for a settled state, so a single toggle triggers it once
                // rather than on each transitional broadcast.
                if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_OFF) {
                    // BT has changed state, re-enforce the feature
                    handleWirelessIntentReceive(context, bluetoothParam);
                }
            }
        }
    };

    @Inject
	public EnterpriseMdmBluetoothPolicy(@NotNull final Context context,
		@NotNull final Logger logger,
		@NotNull final Handler handler,
		@NotNull FeatureToaster featureToaster) {
		super(context, logger, handler, featureToaster);

        // Adapter lookup and receiver registration are deferred to the handler's thread instead of
        // running inside the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                defaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultBluetoothAdapter != null) {
                    context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
            }
        });
	}

	@Override
	protected boolean setWirelessRadioEnabled(boolean enable) {
		// Returns the adapter's answer to the request; the final state arrives later as a
		// broadcast handled by bluetoothReceiver.
		return enable? defaultBluetoothAdapter.enable(): defaultBluetoothAdapter.disable();
	}

	@Override
	protected boolean isWirelessRadioEnabled() {
		return defaultBluetoothAdapter != null && defaultBluetoothAdapter.isEnabled();
	}

    @Override
    protected PolicyParam getParam() {
        return bluetoothParam;
    }
    
    @Override
    protected boolean isWirelessAdapterValid() {    
        return defaultBluetoothAdapter != null;
    }

    // Maps the four adapter state constants to log labels; any other value, including the 0
    // default for a missing extra, becomes UNKNOWN.
    private static String bluetoothStateToString(final int bluetoothState) {
        String stateName;
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_OFF:
                stateName = "OFF";
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                stateName = "TURNING_OFF";
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                stateName = "TURNING_ON";
                break;

            case BluetoothAdapter.STATE_ON:
                stateName = "ON";
                break;

            default:
                stateName = "UNKNOWN";
                break;
        }

        return stateName;
    }
}
