/*
 * Stand-in for Samsung's enterprise SDK security policy, which Samsung firmware provides and AOSP
 * and Robolectric lack. It answers with the credential storage status it is given (Samsung's
 * numbering, 1 = usable).
 */
package android.app.enterprise;

public class SecurityPolicy {
    private int credentialStorageStatus;

    public SecurityPolicy(int credentialStorageStatus) {
        this.credentialStorageStatus = credentialStorageStatus;
    }

    public int getCredentialStorageStatus() {
        return credentialStorageStatus;
    }

    public void setCredentialStorageStatus(int credentialStorageStatus) {
        this.credentialStorageStatus = credentialStorageStatus;
    }
}
