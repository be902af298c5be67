/*
 * Stand-in for the Wi-Fi network description of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack: the network the agent hands to WifiPolicy.
 */
package android.app.enterprise;

public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String wepKey1;
    public String userIdentity;
    public String anonymousIdentity;
    public String password;
    public String phase2;
}
