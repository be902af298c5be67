/*
 * Stand-in for the security policy of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance. It keeps the encryption state of
 * the internal storage and the SD card it is set to.
 */
package android.app.enterprise;

public class SecurityPolicy {
    private boolean internalStorageEncrypted;
    private boolean externalStorageEncrypted;

    public boolean isInternalStorageEncrypted() {
        return internalStorageEncrypted;
    }

    public void setInternalStorageEncryption(boolean isEncrypt) {
        internalStorageEncrypted = isEncrypt;
    }

    public boolean isExternalStorageEncrypted() {
        return externalStorageEncrypted;
    }

    public void setExternalStorageEncryption(boolean isEncrypt) {
        externalStorageEncrypted = isEncrypt;
    }
}
