/*
 * Stand-in for the location policy of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance.
 */
package android.app.enterprise;

public class LocationPolicy {

    private boolean gpsOn;
    private boolean gpsStateChangeAllowed = true;

    public synchronized boolean startGPS(boolean start) {
        gpsOn = start;
        return true;
    }

    public synchronized boolean isGPSOn() {
        return gpsOn;
    }

    public synchronized boolean setGPSStateChangeAllowed(boolean allow) {
        gpsStateChangeAllowed = allow;
        return true;
    }

    public synchronized boolean isGPSStateChangeAllowed() {
        return gpsStateChangeAllowed;
    }
}
