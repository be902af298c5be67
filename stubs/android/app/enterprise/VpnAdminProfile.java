/*
 * Stand-in for the VPN profile description of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack: the profile the agent hands to VpnPolicy.
 */
package android.app.enterprise;

public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String vpnType;
    public String userName;
    public String userPassword;
    public boolean PPTPEncryptionEnable;
    public String L2TPSecret;
    public String IPSecPreSharedKey;
}
