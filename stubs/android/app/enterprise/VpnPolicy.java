/*
 * Stand-in for the VPN policy of Samsung's enterprise SDK, which Samsung firmware provides and
 * AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance; it keeps
 * the profiles it is given, one per profile name.
 */
package android.app.enterprise;

import java.util.HashMap;
import java.util.Map;

public class VpnPolicy {
    private final Map<String, VpnAdminProfile> profiles = new HashMap<>();

    public boolean createProfile(VpnAdminProfile profile) {
        if (profile == null || profile.profileName == null) {
            return false;
        }
        profiles.put(profile.profileName, profile);
        return true;
    }

    public boolean deleteProfile(String profileName) {
        return profiles.remove(profileName) != null;
    }
}
