package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

/**
 * The Wi-Fi policy in the settings storage: the networks the server sent, one per index of the
 * WiFi section, whether all managed networks are to be removed, and the SSIDs applied last time.
 */
public class WifiSettingsStorage {
    static final String WIFI_SECTION_NAME = "WiFi";
    static final String WIFI_CONFIG_SECTION_NAME = "WifiConfig";

    private static final StorageKey SSID = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "SSID");
    private static final StorageKey SECURITY_MODE = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "SecurityMode");
    private static final StorageKey PASSWORD = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "Password");
    private static final StorageKey EAP_METHOD = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "EapMethod");
    private static final StorageKey PHASE2_AUTH = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "Phase2Auth");
    private static final StorageKey USER = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "User");
    private static final StorageKey ANONYMOUS_IDENTITY = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "AnonymousIdentity");
    private static final StorageKey USER_CERT_ISSUER = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "UserCertIssuer");
    private static final StorageKey USER_CERT_SN = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "UserCertSn");
    private static final StorageKey CA_CERT_ISSUER = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "CaCertIssuer");
    private static final StorageKey CA_CERT_SN = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "CaCertSn");
    private static final StorageKey CONFIGURATION_VERSION_ID = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "ConfigurationVersionId");
    private static final StorageKey REMOVE_ALL = StorageKey.forSectionAndKey(WIFI_SECTION_NAME, "RemoveAll");

    private static final StorageKey SAVED_SSID_LIST = StorageKey.forSectionAndKey(WIFI_CONFIG_SECTION_NAME, "savedSSIDList");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public WifiSettingsStorage(final SettingsStorage settingsStorage, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public boolean shouldRemoveAll() {
        return settingsStorage.getValue(REMOVE_ALL).getBoolean().or(false);
    }

    /**
     * Number of networks in the policy: the indexes from 0 up that name an SSID.
     */
    public int size() {
        int count = 0;
        while (!settingsStorage.getValue(SSID.at(count)).isEmpty()) {
            count++;
        }
        return count;
    }

    public WifiSettings get(final int index) {
        final WifiSettings.WifiSettingsBuilder builder = new WifiSettings.WifiSettingsBuilder()
                .setSsid(getString(SSID, index))
                .setMode(WiFiSecurity.byMode(settingsStorage.getValue(SECURITY_MODE.at(index)).getInteger().or(WiFiSecurity.NONE.getMode())))
                .setEapMethod(WifiEapMethod.byMode(settingsStorage.getValue(EAP_METHOD.at(index)).getInteger().or(WifiEapMethod.NONE.getMode())))
                .setPassword(getString(PASSWORD, index))
                .setUser(getString(USER, index))
                .setAnonymousIdentity(getString(ANONYMOUS_IDENTITY, index))
                .setUserCertificateIssuer(getString(USER_CERT_ISSUER, index))
                .setUserCertificateSn(getBigInteger(USER_CERT_SN, index))
                .setCaCertificateIssuer(getString(CA_CERT_ISSUER, index))
                .setCaCertificateSn(getBigInteger(CA_CERT_SN, index))
                .setConfigurationVersionId(getString(CONFIGURATION_VERSION_ID, index));

        final WifiPhase2Auth phase2Auth = WifiPhase2Auth.byCode(
                settingsStorage.getValue(PHASE2_AUTH.at(index)).getInteger().or(WifiPhase2Auth.NONE.getCode()));
        builder.setPhase2Auth(phase2Auth == null ? WifiPhase2Auth.NONE : phase2Auth);

        return builder.build();
    }

    /**
     * The SSIDs stored by the last apply, empty when there are none.
     */
    public List<String> readSSIDList() {
        final String[] ssids = settingsStorage.getValue(SAVED_SSID_LIST).getStorageValueSerializable(String[].class).orNull();
        return (ssids == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ssids));
    }

    /**
     * Stores the SSIDs just applied; null forgets them.
     */
    public void storeSSIDList(@Nullable final List<String> ssidList) {
        if (ssidList == null) {
            settingsStorage.deleteKey(SAVED_SSID_LIST);
        } else {
            settingsStorage.setValue(SAVED_SSID_LIST,
                    StorageValue.fromStorageValueSerializable(ssidList.toArray(new String[ssidList.size()])));
        }
        logger.debug("[WifiSettingsStorage][storeSSIDList] SSIDs={%s}", ssidList);
    }

    private String getString(final StorageKey key, final int index) {
        return settingsStorage.getValue(key.at(index)).getString().orNull();
    }

    @Nullable
    private BigInteger getBigInteger(final StorageKey key, final int index) {
        final String value = getString(key, index);
        return (value == null) ? null : new BigInteger(value);
    }
}
