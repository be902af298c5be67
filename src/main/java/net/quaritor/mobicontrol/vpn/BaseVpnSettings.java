package net.quaritor.mobicontrol.vpn;

/**
 * The settings every VPN profile has, whatever its type.
 */
public class BaseVpnSettings {
    private String profileName;
    private String serverName;
    private String userDomain;
    private String userName;
    private String userPassword;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(final String userDomain) {
        this.userDomain = userDomain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(final String userPassword) {
        this.userPassword = userPassword;
    }
}
