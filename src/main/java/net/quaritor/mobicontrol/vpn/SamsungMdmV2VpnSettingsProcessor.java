package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.VpnAdminProfile;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * VPN profiles through the VPN policy of Samsung's enterprise SDK.
 */
public class SamsungMdmV2VpnSettingsProcessor extends VpnSettingsProcessor {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public SamsungMdmV2VpnSettingsProcessor(final EnterpriseDeviceManager enterpriseDeviceManager,
                                            final VpnSettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, logger);
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    protected boolean applyProfile(final BaseVpnSettings settings) {
        final VpnAdminProfile profile = new VpnAdminProfile();
        profile.profileName = settings.getProfileName();
        profile.serverName = settings.getServerName();
        profile.userName = settings.getUserName();
        profile.userPassword = settings.getUserPassword();
        if (settings instanceof L2tpVpnSettings) {
            profile.vpnType = "L2TP_IPSEC_PSK";
            profile.L2TPSecret = ((L2tpVpnSettings) settings).getL2tpSecret();
            profile.IPSecPreSharedKey = ((L2tpVpnSettings) settings).getPreSharedKey();
        } else {
            profile.vpnType = "PPTP";
            profile.PPTPEncryptionEnable = ((PptpVpnSettings) settings).isEncryptionEnabled();
        }
        return enterpriseDeviceManager.getVpnPolicy().createProfile(profile);
    }

    @Override
    protected boolean removeProfile(final String profileName) {
        return enterpriseDeviceManager.getVpnPolicy().deleteProfile(profileName);
    }
}
