/*
 * Holds one Wi-Fi network configuration (SSID, security mode, EAP method, phase-2 auth,
 * credentials, optional anonymous identity and certificate issuer/serial pairs) and passes it
 * between Android components as a Parcelable. Instances are normally made through the nested
 * WifiSettingsBuilder, whose build() checks the EAP rule and copies every field in through private
 * setters. writeToParcel and readFromParcel must write and read fields in exactly the same order,
 * because Parcel values are positional. Optional strings are preceded by an int flag (1 present, 0
 * absent), and the BigInteger serials travel as decimal strings.
 */
package net.quaritor.mobicontrol.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

public final class WifiSettings implements Parcelable {
    /**
     * Android calls createFromParcel to unmarshal an instance, and it delegates to readFromParcel
     * so that parcel data goes through the builder's validation.
     */
    public static final Parcelable.Creator<WifiSettings> CREATOR = new Parcelable.Creator<WifiSettings>() {

        @Override
        public WifiSettings createFromParcel(final Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public WifiSettings[] newArray(final int size) {
            return new WifiSettings[size];
        }
    };

    private String ssid;
    private WiFiSecurity wiFiSecurity;
    /**
     * Only instances made with the public constructor keep this NONE default, because build()
     * overwrites it with the builder's value, which may be null.
     */
    private WifiEapMethod eapMethod = WifiEapMethod.NONE;
    private String user;
    private String password;
    private String configurationVersionId;
    private String anonymousIdentity;
    private WifiPhase2Auth phase2Auth;
    private String userCertificateIssuer;
    private BigInteger userCertificateSn;
    private String caCertificateIssuer;
    private BigInteger caCertificateSn;

    /**
     * Besides this constructor, setConfigurationVersionId is the only public way to set a field,
     * so an instance made here keeps null in every field except eapMethod.
     */
    public WifiSettings() {

    }

    // Called from CREATOR to create WifiSettings object from parcel only!!!
    private static WifiSettings readFromParcel(final Parcel in) {
        // Reads values in the order writeToParcel wrote them: ssid, security mode, EAP mode,
        // phase-2 code, user, password, version id, then four flag-guarded optionals.
        final WifiSettingsBuilder builder = new WifiSettingsBuilder();

        builder.setSsid(in.readString());
        builder.setMode(WiFiSecurity.byMode(in.readInt()));
        builder.setEapMethod(WifiEapMethod.byMode(in.readInt()));

        // A stored phase-2 value of 999 is swapped for NONE's code before lookup, so byCode
        // receives NONE's code in that case.
        int code = in.readInt();
        if (code == 999) {
            code = WifiPhase2Auth.NONE.getCode();
        }

        // setPhase2Auth passes its argument to Assert.notNull, so the looked-up value goes through
        // that check here.
        builder.setPhase2Auth(WifiPhase2Auth.byCode(code));
        builder.setUser(in.readString());
        builder.setPassword(in.readString());
        builder.setConfigurationVersionId(in.readString());

        // The flag is read even when no string follows; with flag 0 the anonymous identity is not
        // read and the builder keeps null.
        final boolean isAvailable = in.readInt() == 1;

        if (isAvailable) {
            builder.setAnonymousIdentity(in.readString());
        }

        final boolean isUserIssuerPresent = in.readInt() == 1;

        if (isUserIssuerPresent) {
            builder.setUserCertificateIssuer(in.readString());
        } else {
            builder.setUserCertificateIssuer(null);
        }

        // The serial was written as BigInteger.toString(), so it is parsed back as decimal: for
        // example "4660" becomes 4660.
        final boolean isUserCertSn = in.readInt() == 1;
        if (isUserCertSn) {
            builder.setUserCertificateSn(new BigInteger(in.readString()));
        } else {
            builder.setUserCertificateSn(null);
        }

        final boolean isCaCertIssuer = in.readInt() == 1;
        if (isCaCertIssuer) {
            builder.setCaCertificateIssuer(in.readString());
        } else {
            builder.setCaCertificateIssuer(null);
        }

        final boolean isCaCertSn = in.readInt() == 1;
        if (isCaCertSn) {
            builder.setCaCertificateSn(new BigInteger(in.readString()));
        } else {
            builder.setCaCertificateSn(null);
        }
        // build() applies the EAP check, so a parcel whose security mode is EAP and whose EAP
        // method is NONE fails at read time too.
        return builder.build();
    }

    public String getSsid() {
        return ssid;
    }

    public String getConfigurationVersionId() {
        return configurationVersionId;
    }

    /**
     * This is the only public setter. Because equals and hashCode include this field, changing it
     * on an object held in a hash-based collection changes its hash bucket.
     */
    public void setConfigurationVersionId(final String configurationVersionId) {
        this.configurationVersionId = configurationVersionId;
    }

    public WiFiSecurity getWifiSecurity() {
        return wiFiSecurity;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getCaCertificateIssuer() {
        return caCertificateIssuer;
    }

    private void setCaCertificateIssuer(final String caCertificateIssuer) {
        this.caCertificateIssuer = caCertificateIssuer;
    }

    public BigInteger getCaCertificateSn() {
        return caCertificateSn;
    }

    private void setCaCertificateSn(final BigInteger caCertificateSn) {
        this.caCertificateSn = caCertificateSn;
    }

    /**
     * Compares all twelve fields, stopping at the first mismatch. Enums are compared by identity,
     * and strings and BigIntegers by value, so serials 4660 and 4660 from different objects are
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WifiSettings that = (WifiSettings) o;
        boolean res =
                configurationVersionId != null ? configurationVersionId.equals(that.configurationVersionId) : that.configurationVersionId == null;
        if (res) {
            res = eapMethod == that.eapMethod;
        }
        if (res) {
            res = wiFiSecurity == that.wiFiSecurity;
        }
        if (res) {
            res = password != null ? password.equals(that.password) : that.password == null;
        }
        if (res) {
            res = phase2Auth == that.phase2Auth;
        }
        if (res) {
            res = ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
        }
        if (res) {
            res = user != null ? user.equals(that.user) : that.user == null;
        }
        if (res) {
            res = anonymousIdentity != null ? anonymousIdentity.equals(that.anonymousIdentity) : that.anonymousIdentity == null;
        }
        if (res) {
            res = userCertificateIssuer != null ? userCertificateIssuer.equals(that.userCertificateIssuer) : that.userCertificateIssuer == null;
        }
        if (res) {
            res = userCertificateSn != null ? userCertificateSn.equals(that.userCertificateSn) : that.userCertificateSn == null;
        }
        if (res) {
            res = caCertificateIssuer != null ? caCertificateIssuer.equals(that.caCertificateIssuer) : that.caCertificateIssuer == null;
        }
        if (res) {
            res = caCertificateSn != null ? caCertificateSn.equals(that.caCertificateSn) : that.caCertificateSn == null;
        }

        return res;
    }

    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals, with null counting as 0 and each step multiplying
        // by 31, so objects that are equal always have equal hashes.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (wiFiSecurity != null ? wiFiSecurity.hashCode() : 0);
        result = 31 * result + (eapMethod != null ? eapMethod.hashCode() : 0);
        result = 31 * result + (phase2Auth != null ? phase2Auth.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (configurationVersionId != null ? configurationVersionId.hashCode() : 0);
        result = 31 * result + (anonymousIdentity != null ? anonymousIdentity.hashCode() : 0);
        result = 31 * result + (userCertificateIssuer != null ? userCertificateIssuer.hashCode() : 0);
        result = 31 * result + (userCertificateSn != null ? userCertificateSn.hashCode() : 0);
        result = 31 * result + (caCertificateIssuer != null ? caCertificateIssuer.hashCode() : 0);
        result = 31 * result + (caCertificateSn != null ? caCertificateSn.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is always shown as ****, even when it is null, so logging this string never
        // shows the credential.
        return "WifiSettings{" +
                "ssid='" + ssid + '\'' +
                ", wiFiSecurity=" + wiFiSecurity +
                ", eapMethod=" + eapMethod +
                ", phase2Auth=" + phase2Auth +
                ", user='" + user + '\'' +
                ", password='****'" +
                ", configurationVersionId='" + configurationVersionId + '\'' +
                ", anonymousIdentity='" + anonymousIdentity + '\'' +
                ", user certificate = [" + userCertificateIssuer + "," + userCertificateSn + "]" +
                ", ca certificate = [" + caCertificateIssuer + "," + caCertificateSn + "]" +
                '}';
    }

    private void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    private void setWiFiSecurity(final WiFiSecurity wiFiSecurity) {
        this.wiFiSecurity = wiFiSecurity;
    }

    private void setPassword(final String password) {
        this.password = password;
    }

    private void setEapMethod(final WifiEapMethod eapMethod) {
        this.eapMethod = eapMethod;
    }

    private void setPhase2Auth(final WifiPhase2Auth phase2Auth) {
        this.phase2Auth = phase2Auth;
    }

    private void setUser(final String user) {
        this.user = user;
    }

    public WifiPhase2Auth getPhase2Auth() {
        return phase2Auth;
    }

    public WifiEapMethod getEapMethod() {
        return eapMethod;
    }

    public String getUserCertificateIssuer() {
        return userCertificateIssuer;
    }

    private void setUserCertificateIssuer(final String certificateIssuer) {
        this.userCertificateIssuer = certificateIssuer;
    }

    public BigInteger getUserCertificateSn() {
        return userCertificateSn;
    }

    public String getAnonymousIdentity() {
        return anonymousIdentity;
    }

    private void setAnonymousIdentity(final String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
    }

    private void setUserCertificateSn(final BigInteger certificateSn) {
        this.userCertificateSn = certificateSn;
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order here is the read order in readFromParcel; changing one without the other
        // shifts every later value.
        parcel.writeString(ssid);            // 0
        // wiFiSecurity is dereferenced with no null check, so it must be set before the object is
        // parcelled.
        parcel.writeInt(wiFiSecurity.getMode());    // 1
        // A null EAP method is written as NONE's mode, so the object rebuilt from the parcel
        // carries NONE instead of null.
        if (eapMethod == null) {
            parcel.writeInt(WifiEapMethod.NONE.getMode());           //2
        } else {
            parcel.writeInt(eapMethod.getMode());           //2
        }
        // A null phase-2 auth is written as NONE's code because the reading side hands the
        // looked-up value to setPhase2Auth, which rejects null.
        if (phase2Auth == null) {
            parcel.writeInt(WifiPhase2Auth.NONE.getCode());  // 3
        } else {
            parcel.writeInt(phase2Auth.getCode());  // 3
        }

        parcel.writeString(user);            // 4
        parcel.writeString(password);        // 5
        parcel.writeString(configurationVersionId); // 6
        // can't use non primitive types, so
        // will encode isAvaliable with int
        parcel.writeInt(anonymousIdentity == null ? 0 : 1);         // 7 - 8
        if (anonymousIdentity != null) {
            parcel.writeString(anonymousIdentity);                  // 8
        }

        // Same presence-flag scheme as the anonymous identity: 1 followed by the string, or only
        // 0, which the reader turns into null.
        if (userCertificateIssuer != null) {                        // 9
            parcel.writeInt(1);
            parcel.writeString(userCertificateIssuer);                 // 10
        } else {
            parcel.writeInt(0);
        }

        if (userCertificateSn != null) {                // 11
            parcel.writeInt(1);
            // The serial is written as its decimal toString and rebuilt with new
            // BigInteger(String), which reads base 10.
            parcel.writeString(userCertificateSn.toString());               // 12
        } else {
            parcel.writeInt(0);                                    // 12
        }

        if (caCertificateIssuer != null) {                          // 13
            parcel.writeInt(1);
            parcel.writeString(caCertificateIssuer);                   // 14
        } else {
            parcel.writeInt(0);
        }

        // This is the last value written, and readFromParcel reads it last; anything added after
        // it must be appended on both sides in the same place.
        if (caCertificateSn != null) {                  // 15
            parcel.writeInt(1);
            parcel.writeString(caCertificateSn.toString());                      // 16
        } else {
            parcel.writeInt(0);                                          // 16
        }
    }

    /**
     * A mutable builder whose setters return this for chaining. Each build() call creates a new
     * WifiSettings, so one builder can produce several instances.
     */
    public static final class WifiSettingsBuilder {
        private String ssid;
        /**
         * Named mode here but copied into wiFiSecurity by build(); readFromParcel fills it from
         * WiFiSecurity.byMode.
         */
        private WiFiSecurity mode;
        private String password;
        private String configurationVersionId;
        private WifiEapMethod eapMethod;
        private WifiPhase2Auth phase2Auth;
        private String user;
        private String userCertificateIssuer;
        private BigInteger userCertificateSn;
        private String caCertificateIssuer;
        private BigInteger caCertificateSn;
        private String anonymousIdentity;

        public WifiSettingsBuilder setSsid(final String ssid) {
            this.ssid = ssid;
            return this;
        }

        public WifiSettingsBuilder setMode(final WiFiSecurity mode) {
            this.mode = mode;
            return this;
        }

        /**
         * The only getter on the builder, so callers can see which security mode has been chosen
         * before calling build().
         */
        public WiFiSecurity getMode() {
            return mode;
        }

        public WifiSettingsBuilder setPassword(final String password) {
            this.password = password;
            return this;
        }

        public WifiSettingsBuilder setConfigurationVersionId(final String configurationVersionId) {
            this.configurationVersionId = configurationVersionId;
            return this;
        }

        public WifiSettingsBuilder setEapMethod(final WifiEapMethod eapMethod) {
            this.eapMethod = eapMethod;
            return this;
        }

        public WifiSettingsBuilder setPhase2Auth(final WifiPhase2Auth phase2Auth) {
            // This is the only builder setter that checks its argument; the others store null as
            // given.
            Assert.notNull(phase2Auth, "phase 2 authentication can't be null");
            this.phase2Auth = phase2Auth;
            return this;
        }

        public WifiSettingsBuilder setUser(final String user) {
            this.user = user;
            return this;
        }

        public WifiSettingsBuilder setUserCertificateIssuer(final String userCertificateIssuer) {
            this.userCertificateIssuer = userCertificateIssuer;
            return this;
        }

        public WifiSettingsBuilder setUserCertificateSn(@Nullable final BigInteger userCertSn) {
            this.userCertificateSn = userCertSn;
            return this;
        }

        public WifiSettingsBuilder setCaCertificateIssuer(final String caCertificateIssuer) {
            this.caCertificateIssuer = caCertificateIssuer;
            return this;
        }

        public WifiSettingsBuilder setCaCertificateSn(final BigInteger caCertificateSn) {
            this.caCertificateSn = caCertificateSn;
            return this;
        }

        public WifiSettingsBuilder setAnonymousIdentity(final String anonymousIdentity) {
            this.anonymousIdentity = anonymousIdentity;
            return this;
        }

        public WifiSettings build() {
            // The check runs only for EAP mode, and it requires the EAP method to be something
            // other than NONE; other modes accept any EAP method.
            if (mode == WiFiSecurity.EAP) {
                Assert.state(eapMethod != WifiEapMethod.NONE, "'EAP' method should be set when mode is EAP");
            }

            // Each builder field is copied in through the class's private setters, which is why
            // those setters exist even though most are not public.
            final WifiSettings wifiSettings = new WifiSettings();
            wifiSettings.setSsid(ssid);
            wifiSettings.setWiFiSecurity(mode);
            wifiSettings.setUser(user);
            wifiSettings.setPassword(password);
            wifiSettings.setConfigurationVersionId(configurationVersionId);
            wifiSettings.setEapMethod(eapMethod);
            wifiSettings.setPhase2Auth(phase2Auth);
            wifiSettings.setUserCertificateIssuer(userCertificateIssuer);
            wifiSettings.setUserCertificateSn(userCertificateSn);
            wifiSettings.setCaCertificateIssuer(caCertificateIssuer);
            wifiSettings.setCaCertificateSn(caCertificateSn);
            wifiSettings.setAnonymousIdentity(anonymousIdentity);

            return wifiSettings;
        }
    }

}
