/*
 * Stand-in for the restriction policy (what the device user may change or use) of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance, which keeps the
 * status-bar and settings restrictions it is given and answers from them.
 */
package android.app.enterprise;

public class RestrictionPolicy {
    private boolean statusBarExpansionAllowed = true;
    private boolean settingsChangesAllowed = true;

    public synchronized boolean allowStatusBarExpansion(boolean allow) {
        statusBarExpansionAllowed = allow;
        return true;
    }

    public synchronized boolean isStatusBarExpansionAllowed() {
        return statusBarExpansionAllowed;
    }

    public synchronized boolean allowSettingsChanges(boolean allow) {
        settingsChangesAllowed = allow;
        return true;
    }

    /**
     * The flag asks the device to tell the user when changes are blocked; the stand-in has no user
     * to tell.
     */
    public synchronized boolean isSettingsChangesAllowed(boolean showMsg) {
        return settingsChangesAllowed;
    }

    private boolean usbMediaPlayerAvailable = true;
    private boolean sVoiceAllowed = true;
    private boolean factoryResetAllowed = true;
    private boolean clipboardAllowed = true;
    private boolean homeKeyEnabled = true;
    private boolean mockLocationEnabled = true;
    private boolean nfcEnabled = true;
    private boolean screenCaptureEnabled = true;
    private boolean backupAllowed = true;
    private boolean usbMassStorageEnabled = true;
    private boolean sdCardEnabled = true;
    private boolean usbDebuggingEnabled = true;
    private boolean usbKiesAvailable = true;
    private boolean backgroundDataEnabled = true;
    private boolean nonMarketAppAllowed = true;
    private boolean tetheringEnabled = true;
    private boolean wifiTetheringEnabled = true;
    private boolean usbTetheringEnabled = true;
    private boolean bluetoothTetheringEnabled = true;
    private boolean cellularDataAllowed = true;
    private boolean microphoneEnabled = true;

    public synchronized boolean setUsbMediaPlayerAvailability(boolean allow) {
        usbMediaPlayerAvailable = allow;
        return true;
    }

    public synchronized boolean isUsbMediaPlayerAvailable(boolean showMsg) {
        return usbMediaPlayerAvailable;
    }

    public synchronized boolean allowSVoice(boolean allow) {
        sVoiceAllowed = allow;
        return true;
    }

    public synchronized boolean isSVoiceAllowed() {
        return sVoiceAllowed;
    }

    public synchronized boolean allowFactoryReset(boolean allow) {
        factoryResetAllowed = allow;
        return true;
    }

    public synchronized boolean isFactoryResetAllowed() {
        return factoryResetAllowed;
    }

    public synchronized boolean setClipboardEnabled(boolean allow) {
        clipboardAllowed = allow;
        return true;
    }

    public synchronized boolean isClipboardAllowed(boolean showMsg) {
        return clipboardAllowed;
    }

    public synchronized boolean setHomeKeyState(boolean allow) {
        homeKeyEnabled = allow;
        return true;
    }

    public synchronized boolean isHomeKeyEnabled(boolean showMsg) {
        return homeKeyEnabled;
    }

    public synchronized boolean allowMockLocation(boolean allow) {
        mockLocationEnabled = allow;
        return true;
    }

    public synchronized boolean isMockLocationEnabled() {
        return mockLocationEnabled;
    }

    public synchronized boolean setEnableNFC(boolean allow) {
        nfcEnabled = allow;
        return true;
    }

    public synchronized boolean isNFCEnabled() {
        return nfcEnabled;
    }

    public synchronized boolean setScreenCapture(boolean allow) {
        screenCaptureEnabled = allow;
        return true;
    }

    public synchronized boolean isScreenCaptureEnabled(boolean showMsg) {
        return screenCaptureEnabled;
    }

    public synchronized boolean setBackup(boolean allow) {
        backupAllowed = allow;
        return true;
    }

    public synchronized boolean isBackupAllowed(boolean showMsg) {
        return backupAllowed;
    }

    public synchronized boolean setUsbMassStorage(boolean allow) {
        usbMassStorageEnabled = allow;
        return true;
    }

    public synchronized boolean isUsbMassStorageEnabled(boolean showMsg) {
        return usbMassStorageEnabled;
    }

    public synchronized boolean setSdCardState(boolean allow) {
        sdCardEnabled = allow;
        return true;
    }

    public synchronized boolean isSdCardEnabled() {
        return sdCardEnabled;
    }

    public synchronized boolean setUsbDebuggingEnabled(boolean allow) {
        usbDebuggingEnabled = allow;
        return true;
    }

    public synchronized boolean isUsbDebuggingEnabled() {
        return usbDebuggingEnabled;
    }

    public synchronized boolean setUsbKiesAvailability(boolean allow) {
        usbKiesAvailable = allow;
        return true;
    }

    public synchronized boolean isUsbKiesAvailable(boolean showMsg) {
        return usbKiesAvailable;
    }

    public synchronized boolean setBackgroundData(boolean allow) {
        backgroundDataEnabled = allow;
        return true;
    }

    public synchronized boolean isBackgroundDataEnabled() {
        return backgroundDataEnabled;
    }

    public synchronized boolean setAllowNonMarketApps(boolean allow) {
        nonMarketAppAllowed = allow;
        return true;
    }

    public synchronized boolean isNonMarketAppAllowed() {
        return nonMarketAppAllowed;
    }

    public synchronized boolean setTethering(boolean allow) {
        tetheringEnabled = allow;
        return true;
    }

    public synchronized boolean isTetheringEnabled() {
        return tetheringEnabled;
    }

    public synchronized boolean setWifiTethering(boolean allow) {
        wifiTetheringEnabled = allow;
        return true;
    }

    public synchronized boolean isWifiTetheringEnabled() {
        return wifiTetheringEnabled;
    }

    public synchronized boolean setUsbTethering(boolean allow) {
        usbTetheringEnabled = allow;
        return true;
    }

    public synchronized boolean isUsbTetheringEnabled() {
        return usbTetheringEnabled;
    }

    public synchronized boolean setBluetoothTethering(boolean allow) {
        bluetoothTetheringEnabled = allow;
        return true;
    }

    public synchronized boolean isBluetoothTetheringEnabled() {
        return bluetoothTetheringEnabled;
    }

    public synchronized boolean setCellularData(boolean allow) {
        cellularDataAllowed = allow;
        return true;
    }

    public synchronized boolean isCellularDataAllowed() {
        return cellularDataAllowed;
    }

    public synchronized boolean setMicrophoneState(boolean allow) {
        microphoneEnabled = allow;
        return true;
    }

    public synchronized boolean isMicrophoneEnabled(boolean showMsg) {
        return microphoneEnabled;
    }
}
