/*
 * Stand-in for the access point description of Samsung's enterprise SDK, which Samsung firmware
 * provides and AOSP and Robolectric lack: an entry of ApnSettingsPolicy, with the id the policy
 * gave it.
 */
package android.app.enterprise;

public class ApnSettings {
    public long id = -1;
    public String name;
    public String apn;
    public String mcc;
    public String mnc;
    public String type;
    public String user;
    public String password;
    public String proxy;
    public String port;
    public String mmsc;
}
