/*
 * Stand-in for Samsung's enterprise SDK device manager, which Samsung firmware provides and
 * AOSP and Robolectric lack. It plays a Samsung device whose enterprise SDK reports the version a
 * test or a run sets; while no version is set the device has no working SDK and the constructor
 * fails. It keeps the admins it activates; like a device's SDK, isAdminActive also reports the
 * admins that are active on the device (DevicePolicyManager), and removing an admin removes it there.
 */
package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class EnterpriseDeviceManager {
    private static String enterpriseSdkVersion;
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final SecurityPolicy securityPolicy = new SecurityPolicy();
    private final LocationPolicy locationPolicy = new LocationPolicy();
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final DeviceInventory deviceInventory = new DeviceInventory();
    private final FirewallPolicy firewallPolicy = new FirewallPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();
    private final VpnPolicy vpnPolicy = new VpnPolicy();
    private final ApnSettingsPolicy apnSettingsPolicy = new ApnSettingsPolicy();
    private final ExchangeAccountPolicy exchangeAccountPolicy = new ExchangeAccountPolicy();
    private final ApplicationPolicy applicationPolicy;
    private final DevicePolicyManager devicePolicyManager;

    private final Set<ComponentName> activeAdmins = new HashSet<>();

    public EnterpriseDeviceManager(Context context) {
        if (enterpriseSdkVersion == null) {
            throw new UnsupportedOperationException("No Samsung enterprise SDK on this device");
        }
        applicationPolicy = new ApplicationPolicy(context);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Sets the version this device's SDK reports, such as "ENTERPRISE_SDK_VERSION_4_1", or null
     * for a device without the SDK.
     */
    public static void setEnterpriseSdkVersion(String version) {
        enterpriseSdkVersion = version;
    }

    public String getEnterpriseSdkVer() {
        return enterpriseSdkVersion;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }

    public LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public FirewallPolicy getFirewallPolicy() {
        return firewallPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }

    public VpnPolicy getVpnPolicy() {
        return vpnPolicy;
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return apnSettingsPolicy;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public boolean isAdminActive(ComponentName admin) {
        return activeAdmins.contains(admin) || devicePolicyManager.isAdminActive(admin);
    }

    /**
     * Activates the admin without asking the user; refreshing re-activates an active one.
     */
    public void setActiveAdmin(ComponentName admin, boolean refreshing) {
        activeAdmins.add(admin);
    }

    public void removeActiveAdmin(ComponentName admin) {
        activeAdmins.remove(admin);
        if (devicePolicyManager.isAdminActive(admin)) {
            devicePolicyManager.removeActiveAdmin(admin);
        }
    }

    private final RoamingPolicy roamingPolicy = new RoamingPolicy();

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }
}
