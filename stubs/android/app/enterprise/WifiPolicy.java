/*
 * Stand-in for the Wi-Fi policy of Samsung's enterprise SDK, which Samsung firmware provides and
 * AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance; it keeps
 * the network profiles it is given, one per SSID.
 */
package android.app.enterprise;

import java.util.HashMap;
import java.util.Map;

public class WifiPolicy {
    private final Map<String, WifiAdminProfile> profiles = new HashMap<>();

    public boolean setWifiProfile(WifiAdminProfile profile) {
        if (profile == null || profile.ssid == null) {
            return false;
        }
        profiles.put(profile.ssid, profile);
        return true;
    }

    private boolean userPolicyChangesAllowed = true;
    private boolean userProfilesAllowed = true;
    private boolean promptCredentialsEnabled = true;

    public synchronized boolean setAllowUserPolicyChanges(boolean allow) {
        userPolicyChangesAllowed = allow;
        return true;
    }

    public synchronized boolean getAllowUserPolicyChanges() {
        return userPolicyChangesAllowed;
    }

    public synchronized boolean setAllowUserProfiles(boolean allow) {
        userProfilesAllowed = allow;
        return true;
    }

    public synchronized boolean getAllowUserProfiles(boolean showMsg) {
        return userProfilesAllowed;
    }

    public synchronized boolean setPromptCredentialsEnabled(boolean allow) {
        promptCredentialsEnabled = allow;
        return true;
    }

    public synchronized boolean getPromptCredentialsEnabled() {
        return promptCredentialsEnabled;
    }

    private int minimumRequiredSecurity;

    public synchronized boolean setMinimumRequiredSecurity(int security) {
        minimumRequiredSecurity = security;
        return true;
    }

    public synchronized int getMinimumRequiredSecurity() {
        return minimumRequiredSecurity;
    }
}
