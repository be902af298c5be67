/*
 * Blocks Bluetooth headset use by disconnecting headsets through the HEADSET profile proxy. The
 * constructor posts a task that looks up the default adapter and asks for the proxy. The service
 * listener stores the proxy and, if the restriction is already on, disconnects every connected
 * headset. setFeatureState disconnects the headsets that are connected now, then registers a
 * receiver so headsets that connect later are also dropped. apply compares the stored desired
 * value with the in-memory state. All of these do nothing while the adapter is null.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * The <code>Enterprise40DisableBtHeadsetProfileFeature</code> class.
 */
@Permissions({
    @Permission(id = "android.permission.BLUETOOTH", target = BluetoothAdapter.class),
    @Permission(id = "android.permission.BLUETOOTH_ADMIN", target = BluetoothAdapter.class)})
public class Enterprise40DisableBtHeadsetProfileFeature extends BooleanBaseFeature {
	// Used both as the settings storage key and as the name returned by getName.
	private static final String DISABLE_BT_OUTGOING_CALLS = "DisableBTOutgoingCalls";
	private static final String TAG = Enterprise40DisableBtHeadsetProfileFeature.class.getSimpleName();

	private final Context context;
	private final FeatureToaster toaster;
	
	private boolean featureRestrictionState;

    // Volatile because the posted handler task and the profile listener write these fields while
    // other callers read them.
    private volatile BluetoothAdapter bluetoothAdapter;
	private volatile BluetoothHeadset bluetoothHeadsetProxy;

    /**
	 * Constructor of {@link Enterprise40DisableBtHeadsetProfileFeature}.
	 *
     * @param context Android context.
	 * @param settingsStorage the settings storage.
	 */
	@Inject
	public Enterprise40DisableBtHeadsetProfileFeature(final Context context, final SettingsStorage settingsStorage,
			final FeatureToaster toaster, final Handler handler,
			final Logger logger) {
		// The persisted restriction defaults to false, meaning headsets are allowed.
		super(settingsStorage, DISABLE_BT_OUTGOING_CALLS, false, logger);
		this.context = context;
		this.toaster = toaster;
		// Until this posted task runs, bluetoothAdapter is null, so setFeatureState and apply do
		// nothing. On a device without Bluetooth it stays null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter!=null) {
					bluetoothAdapter.getProfileProxy(context, headsetServiceListener, BluetoothProfile.HEADSET);
				}
			}
			
		});
    }
	
	@Override
    public boolean getFeatureState() {
        return featureRestrictionState;
    }
	
	@Override
    public void setFeatureState(final boolean isEnabled) {
		// If the adapter is null, featureRestrictionState is left unchanged, so a later apply
		// still sees a difference and tries again.
		if (bluetoothAdapter!=null) {
			if (isEnabled) {
		        // Disconnect only when a headset is currently connected
		        if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)==BluetoothProfile.STATE_CONNECTED) {
			        // Does nothing if the proxy has not connected yet. In that case
			        // onServiceConnected performs the disconnect once the proxy arrives.
			        handleInternalServiceDisable();
		        }
			}
			featureRestrictionState = isEnabled;
			// A headset that connects while the restriction is on is disconnected as it connects.
			if (isEnabled) {
				registerContextReceiver(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			} else {
				unregisterContextReceiver();
			}
        }
    }

	// Returns the connection-state receiver that registerContextReceiver is set up for in
	// setFeatureState.
	@Override
	protected BroadcastReceiver getBroadcastReceiver() {
		return headsetConnectionReceiver;
	}

	private final BroadcastReceiver headsetConnectionReceiver = new BroadcastReceiverWrapper() {
		@Override
		public void onProcess(final Context context, final Intent intent) {
			// A missing state extra defaults to DISCONNECTED and is ignored, so only transitions
			// to CONNECTED trigger a disconnect. The receiver does not check the feature state
			// itself, because it is registered only while the restriction is on.
			if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED) {
				handleFeatureRestrictionForDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			}
		}
	};
	
	/**
     * Tracks the headset profile proxy and applies the restriction once it is connected.
     */
    private final BluetoothProfile.ServiceListener headsetServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
        	if (profile==BluetoothProfile.HEADSET) {
        		bluetoothHeadsetProxy = (BluetoothHeadset) proxy;
				getLogger().debug("[%s] Bluetooth Headset connected", TAG);
				// Covers the case where the restriction was turned on before the proxy existed:
				// headsets connected at that moment are disconnected now.
				if (getFeatureState()) {
					handleInternalServiceDisable();
				}
        	}
        }

        @Override
        public void onServiceDisconnected(final int profile) {
        	 if (profile==BluetoothProfile.HEADSET) {
        		 // Clearing the proxy makes later disconnect attempts return early instead of
        		 // using a dead proxy.
        		 bluetoothHeadsetProxy = null;
        	 }
        }
    };
	
	/**
	 * Disconnects every connected headset through the headset proxy
     * and shows the restriction toast message for each one.
	 */
    private synchronized void handleInternalServiceDisable() {
    	// The volatile proxy is copied into a local variable so that onServiceDisconnected setting
    	// it to null cannot happen between the null check and its use.
    	final BluetoothHeadset headsetProxy = bluetoothHeadsetProxy;
    	if (headsetProxy !=null) {
	        final List<BluetoothDevice> devices = headsetProxy.getConnectedDevices();
	        if (devices != null && !devices.isEmpty()) {
	    		for (BluetoothDevice remoteDevice : devices) {
		            handleFeatureRestrictionForDevice(remoteDevice);
	    		}
	        }
    	}
    }

	//region BaseFeature implementation
	@Override
	protected void apply() throws FeatureException {
        if (bluetoothAdapter!=null) {
    		// The persisted value is the desired state. For example, stored true with in-memory
    		// false leads to setFeatureState(true); when the two are equal, nothing is done.
    		boolean currentDesiredState = getFeatureStorageValue();
            if (getFeatureState() != currentDesiredState) {
                getLogger().info("[DFC] applying " + getName() + " to " + currentDesiredState);
                setFeatureState(currentDesiredState);
                getLogger().debug("[DFC] [%s][applied] - current state=%s", TAG, getFeatureState());
            }
        }
	}
	
	@Override
    public String getName() {
        return DISABLE_BT_OUTGOING_CALLS;
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_bt_audio_calls);
    }
    //endregion

    //region Disable audio call service configuration
    private void handleFeatureRestrictionForDevice(final BluetoothDevice remoteDevice) {
        final BluetoothHeadset headsetProxy = bluetoothHeadsetProxy;
        // Without a proxy the device is neither disconnected nor toasted.
        if (headsetProxy == null) {
            return;
        }
        getLogger().info("[%s] Disabling Bluetooth audio calls via %s due to server policy ..", TAG, remoteDevice.getName());
        headsetProxy.disconnect(remoteDevice);
        // One toast is shown per disconnected device, so two connected headsets produce two
        // toasts.
        toaster.showRestrictionMessage(getToastMessage());
    }
    //endregion
}
