/*
 * Stand-in for the roaming policy of Samsung's enterprise SDK, which Samsung firmware provides and
 * AOSP and Robolectric lack. The device's EnterpriseDeviceManager hands out one instance, which
 * keeps whether push messages are allowed while roaming.
 */
package android.app.enterprise;

public class RoamingPolicy {
    private boolean roamingPushEnabled = true;

    public synchronized void setRoamingPush(boolean enable) {
        roamingPushEnabled = enable;
    }

    public synchronized boolean isRoamingPushEnabled() {
        return roamingPushEnabled;
    }
}
