package net.quaritor.mobicontrol.apn;

/**
 * An access point name of the APN policy: the carrier it belongs to, its connection settings and
 * whether it is to be the preferred one.
 */
public class ApnSettings {
    private String name;
    private String apn;
    private String mcc;
    private String mnc;
    private String type;
    private String user;
    private String password;
    private String proxy;
    private String port;
    private String mmsc;
    private boolean preferred;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(final String apn) {
        this.apn = apn;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(final String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(final String mnc) {
        this.mnc = mnc;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(final String proxy) {
        this.proxy = proxy;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(final String mmsc) {
        this.mmsc = mmsc;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(final boolean preferred) {
        this.preferred = preferred;
    }

    @Override
    public String toString() {
        return "ApnSettings{name='" + name + "', apn='" + apn + "', mcc='" + mcc + "', mnc='" + mnc + "', type='" + type
                + "', preferred=" + preferred + '}';
    }
}
