/*
 * Reads and checks the VPN settings that every configuration type shares, on behalf of concrete
 * readers. Subclasses call readBase to copy the profile name, server address, domain, account and
 * password stored for one configuration index into a BaseVpnSettings object. They then call
 * validateBase to require that the profile and server names are present. The logger passed to the
 * constructor is shared with subclasses through getLogger, and isHex is a helper for them.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * VPN settings reader responsible for reading settings shared between specific types of VPN configurations.
 */
public abstract class BaseVpnSettingsReader implements VpnSettingsReader {
    /**
     * Matches a string made only of decimal digits; isHex uses it.
     */
    private static final Pattern DIGITS=Pattern.compile("\\d+");

    @VisibleForTesting
    static final StorageKey PROFILE_NAME = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "Name");
    @VisibleForTesting
    static final StorageKey SERVER_NAME = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "ServerAddress");

    @VisibleForTesting
    static final StorageKey USER_DOMAIN = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "Domain");
    @VisibleForTesting
    static final StorageKey USER_NAME = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "Account");

    static final StorageKey PASSWORD = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "Password");
    private final Logger logger;

    protected BaseVpnSettingsReader(final Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    /**
     * Reads the VPN settings shared by all configuration types at the given index.
     */
    protected void readBase(final SettingsStorage settingsStorage, final int index, final BaseVpnSettings vpnSettings) {
        logger.debug("[BaseVpnSettingsReader][readBase] - begin - index=%s", index);

        Assert.notNull(vpnSettings, "vpnSettings parameter can't be null.");

        // Each value is looked up under the VPN section key for this index. An absent value
        // becomes an empty string, which validateBase treats as missing.
        final String profileName = settingsStorage.getValue(PROFILE_NAME.at(index)).getString().or("");
        vpnSettings.setProfileName(profileName);

        final String serverName = settingsStorage.getValue(SERVER_NAME.at(index)).getString().or("");
        vpnSettings.setServerName(serverName);

        // Domain, account and password may stay empty, because validateBase does not check them.
        final String userDomain = settingsStorage.getValue(USER_DOMAIN.at(index)).getString().or("");
        vpnSettings.setUserDomain(userDomain);

        final String userName = settingsStorage.getValue(USER_NAME.at(index)).getString().or("");
        vpnSettings.setUserName(userName);

        final String password = settingsStorage.getValue(PASSWORD.at(index)).getString().or("");
        vpnSettings.setUserPassword(password);

        logger.debug("[BaseVpnSettingsReader][readBase] - done");
    }

    /**
     * After logging a warning, throws VpnSettingsReaderException on the first failed check, so an
     * empty profile name is reported before an empty server name.
     */
    protected void validateBase(final BaseVpnSettings vpnSettings) throws VpnSettingsReaderException {
        logger.debug("[BaseVpnSettingsReader][validateBase] - begin - vpnSettings=%s", vpnSettings.getProfileName());
        Assert.notNull(vpnSettings, "vpnSettings parameter can't be null.");

        // TextUtils.isEmpty is true for both null and empty strings, so either one counts as
        // missing.
        if (TextUtils.isEmpty(vpnSettings.getProfileName())) {
            logger.warn("[BaseVpnSettingsReader][validateBase] - profile is missing");
            throw new VpnSettingsReaderException("Profile name can't be empty");
        }

        if (TextUtils.isEmpty(vpnSettings.getServerName())) {
            logger.warn("[BaseVpnSettingsReader][validateBase] - server name is missing");
            throw new VpnSettingsReaderException("Server name can't be empty");
        }

        logger.debug("[BaseVpnSettingsReader][validateBase] - done");
    }

    /**
     * Gives subclasses the logger set at construction.
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * Returns true whenever str is not made entirely of decimal digits: "1234" gives false, while
     * "1A2B" and "12 34" give true.
     */
    protected static boolean isHex(final String str) {
        return !DIGITS.matcher(str).matches();
    }
}
