/*
 * Supplies device identity values: platform name, CPU ABI, a device id and a random agent UUID.
 * The device id starts from the IMEI and falls back to the Wi-Fi MAC, then the Bluetooth address,
 * then ANDROID_ID. The device id and the UUID are persisted in SettingsStorage, so later calls
 * return the stored value. The IMEI, Wi-Fi MAC and Bluetooth address are cached in instance fields
 * after a non-empty read. calculateDeviceId runs the fallback chain and getAndroidDeviceId stores
 * its result.
 */
package net.quaritor.mobicontrol.hardware;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.UUID;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Declares READ_PHONE_STATE against TelephonyManager, the service that getImei and getPhoneType
 * query.
 */
@Permission(id = "android.permission.READ_PHONE_STATE", target = TelephonyManager.class)
public class DefaultHardwareInfo implements HardwareInfo {
	public static final String ANDROID_PLATFORM = "Android";
	private final Context context;
	private final SettingsStorage storage;
	private final Logger logger;
	/**
	 * Per-instance caches that are null until first read; each getter queries the system again
	 * only while its field is null or empty.
	 */
	private String wLanAdpaterAddress;
	private String btAdpaterAddress;
	private String phoneID;

	@Inject
	public DefaultHardwareInfo(final Context context, final SettingsStorage storage, final Logger logger) {
		this.context = context;
		this.storage = storage;
		this.logger = logger;
	}

	@Override
	public String getPlatformName() {
		return ANDROID_PLATFORM;
	}

	@Override
	public String getProcessorName() {
		return Build.CPU_ABI;
	}

	@Override
	public int getProcessorType() {
		// Always 0; no processor type is derived.
		return 0;
	}

	@Override
	public String getAndroidDeviceId() {
		// A stored "" or "0" counts as absent and triggers recalculation.
		String uniqueID = storage.getValue(Constants.FULL_DEVICE_ID).getString().or("");

		if (TextUtils.isEmpty(uniqueID) || uniqueID.equals("0")) {
			uniqueID = calculateDeviceId();

			// Empty results are not stored, so the next call tries the whole chain again.
			if (uniqueID.length() > 0) {
				storage.setValue(Constants.FULL_DEVICE_ID, StorageValue.fromString(uniqueID));
			}
		}
		return uniqueID;
	}

	/**
	 * IMEI first. The Wi-Fi MAC is used if the IMEI is empty or "0", and the Bluetooth address
	 * only if that MAC is empty. ANDROID_ID is used if the result is still empty or "0". Example:
	 * IMEI "0" and MAC "a1b2c3d4e5f6" yields "a1b2c3d4e5f6".
	 */
	protected String calculateDeviceId() {
		String uniqueID = getImei();
		if (TextUtils.isEmpty(uniqueID) || uniqueID.equals("0")) {
			uniqueID = getNetworkMacAddress();
			if (TextUtils.isEmpty(uniqueID)) {
				uniqueID = getBluetoothAddress();
			}
		}
		if (TextUtils.isEmpty(uniqueID) || uniqueID.equals("0")) {
			uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// If all methods failed...
		if (uniqueID == null) {
			logger.warn("[DefaultHardwareInfo][calculateDeviceId] - device id can not be found.");
			return "";
		}
		return uniqueID;
	}

	@Override
	public String getImei() {
		String retVal = phoneID;
		// Whatever getDeviceId yields after StringUtils.fixNull is cached, and an empty cached
		// value is treated as not cached.
		if (!TextUtils.isEmpty(phoneID)) {
			retVal = phoneID;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				phoneID = StringUtils.fixNull(telephonyManager.getDeviceId());
				retVal = phoneID;
			}
		}
		return retVal;
	}

	/**
	 * Returns the Bluetooth adapter address without colons, cached after the first read.
	 */
	private String getBluetoothAddress() {
		String retVal = btAdpaterAddress;
		if (!TextUtils.isEmpty(btAdpaterAddress)) {
			retVal = btAdpaterAddress;
		} else {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				String devAddress = btAdapter.getAddress();
				// Colons are removed, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null
				// address caches "".
				btAdpaterAddress = devAddress == null ? "" : devAddress.replaceAll(":", "");
			}
			retVal = btAdpaterAddress;
		}
		return retVal;
	}

	@Override
	public @Nullable String getNetworkMacAddress() {
		String retVal = wLanAdpaterAddress;
		if (!TextUtils.isEmpty(wLanAdpaterAddress)) {
			retVal = wLanAdpaterAddress;
		} else {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr == null) {
				retVal = wLanAdpaterAddress;
			} else {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (wifiInfo != null) {
					String strMac = wifiInfo.getMacAddress();
					wLanAdpaterAddress = strMac == null ? "" : strMac.replaceAll(":", "");
				} else {
					logger.warn("[DefaultHardwareInfo][getNetworkMacAddress] *** No active wifi connection! ***");
				}
				retVal = wLanAdpaterAddress;
			}
		}
		return retVal;
	}

	@Override
	public String getAgentUniqueId() {
		StorageKey key = Constants.FULL_UUID;
		String csUniqueId = storage.getValue(key).getString().orNull();
		// Generated once and persisted, so the same UUID is returned on every call while the
		// stored value exists.
		if (TextUtils.isEmpty(csUniqueId)) {
			csUniqueId = UUID.randomUUID().toString();
			storage.setValue(key, StorageValue.fromString(csUniqueId));
		}
		return csUniqueId;
	}

	@Override
	public String getSerialNumber() {
		// The serial number reported is the IMEI value.
		return getImei();
	}

	public int getPhoneType() {
		TelephonyManager telephonyManager = getTelephonyManager();
		// 0 when no telephony service is available.
		return telephonyManager == null ? 0 : telephonyManager
				.getPhoneType();
	}

	private TelephonyManager getTelephonyManager() {
		return
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

}
