/*
 * Stand-in for the security policy of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance;
 * it reports the credential storage status a test or a run gives it, and keeps whether the
 * internal and the external storage are encrypted.
 */
package android.app.enterprise;

public class SecurityPolicy {
    private int credentialStorageStatus;
    private boolean internalStorageEncrypted;
    private boolean externalStorageEncrypted;

    /**
     * Sets the credential storage status code this device reports (1 usable; 2, 3, 6 and 10 need a
     * device password; others unknown).
     */
    public void setCredentialStorageStatus(int status) {
        credentialStorageStatus = status;
    }

    public int getCredentialStorageStatus() {
        return credentialStorageStatus;
    }

    private int minimumCertificateSecurityLevel;

    public synchronized boolean setMinimumCertificateSecurityLevel(int level) {
        minimumCertificateSecurityLevel = level;
        return true;
    }

    public synchronized int getMinimumCertificateSecurityLevel() {
        return minimumCertificateSecurityLevel;
    }

    public void setInternalStorageEncryption(boolean encrypt) {
        internalStorageEncrypted = encrypt;
    }

    public boolean isInternalStorageEncrypted() {
        return internalStorageEncrypted;
    }

    public void setExternalStorageEncryption(boolean encrypt) {
        externalStorageEncrypted = encrypt;
    }

    public boolean isExternalStorageEncrypted() {
        return externalStorageEncrypted;
    }
}
