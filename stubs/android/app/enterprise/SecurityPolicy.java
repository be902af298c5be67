/*
 * Stand-in for the security policy of Samsung's enterprise SDK, which Samsung firmware provides and AOSP and
 * Robolectric lack. The device's EnterpriseDeviceManager hands out one instance.
 */
package android.app.enterprise;

public class SecurityPolicy {
}
