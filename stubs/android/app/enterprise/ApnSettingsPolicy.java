/*
 * Stand-in for the APN policy of Samsung's enterprise SDK, which Samsung firmware provides and
 * AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance; it keeps
 * the entries it is given under the ids it hands out, and the preferred one.
 */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApnSettingsPolicy {
    private final Map<Long, ApnSettings> entries = new LinkedHashMap<>();
    private long nextId;
    private long preferredId = -1;

    public synchronized long createApnSettings(ApnSettings settings) {
        if (settings == null || settings.apn == null) {
            return -1;
        }
        settings.id = nextId++;
        entries.put(settings.id, settings);
        return settings.id;
    }

    public synchronized boolean deleteApn(long id) {
        if (preferredId == id) {
            preferredId = -1;
        }
        return entries.remove(id) != null;
    }

    public synchronized List<ApnSettings> getApnList() {
        return new ArrayList<>(entries.values());
    }

    public synchronized boolean setPreferredApn(long id) {
        if (!entries.containsKey(id)) {
            return false;
        }
        preferredId = id;
        return true;
    }
}
