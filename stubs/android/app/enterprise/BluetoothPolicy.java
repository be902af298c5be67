/*
 * Stand-in for the Bluetooth policy of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance.
 */
package android.app.enterprise;

public class BluetoothPolicy {

    private boolean bluetoothDataTransferAllowed = true;
    private boolean desktopConnectivityEnabled = true;
    private boolean discoverableEnabled = true;
    private boolean outgoingCallsAllowed = true;
    private boolean pairingEnabled = true;

    public synchronized boolean setAllowBluetoothDataTransfer(boolean allow) {
        bluetoothDataTransferAllowed = allow;
        return true;
    }

    public synchronized boolean getAllowBluetoothDataTransfer(boolean showMsg) {
        return bluetoothDataTransferAllowed;
    }

    public synchronized boolean setDesktopConnectivityState(boolean allow) {
        desktopConnectivityEnabled = allow;
        return true;
    }

    public synchronized boolean isDesktopConnectivityEnabled() {
        return desktopConnectivityEnabled;
    }

    public synchronized boolean setDiscoverableState(boolean allow) {
        discoverableEnabled = allow;
        return true;
    }

    public synchronized boolean isDiscoverableEnabled() {
        return discoverableEnabled;
    }

    public synchronized boolean allowOutgoingCalls(boolean allow) {
        outgoingCallsAllowed = allow;
        return true;
    }

    public synchronized boolean isOutgoingCallsAllowed() {
        return outgoingCallsAllowed;
    }

    public synchronized boolean setPairingState(boolean allow) {
        pairingEnabled = allow;
        return true;
    }

    public synchronized boolean isPairingEnabled() {
        return pairingEnabled;
    }

    private boolean passwordRequired;

    public synchronized boolean setPasswordRequired(boolean required) {
        passwordRequired = required;
        return true;
    }

    public synchronized boolean isPasswordRequired() {
        return passwordRequired;
    }
}
