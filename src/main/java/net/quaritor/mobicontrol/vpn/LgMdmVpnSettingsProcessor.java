package net.quaritor.mobicontrol.vpn;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * VPN profiles through LG's MDM manager, on behalf of the agent's device admin.
 */
public class LgMdmVpnSettingsProcessor extends VpnSettingsProcessor {
    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgMdmVpnSettingsProcessor(final LGMDMManager lgMdmManager, @Admin final ComponentName deviceAdmin,
                                     final VpnSettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, logger);
        Assert.notNull(lgMdmManager, "lgMdmManager parameter can't be null.");
        Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    protected boolean applyProfile(final BaseVpnSettings settings) {
        final boolean isL2tp = settings instanceof L2tpVpnSettings;
        return lgMdmManager.setVpnProfile(deviceAdmin, settings.getProfileName(), isL2tp ? "L2TP_IPSEC_PSK" : "PPTP",
                settings.getServerName(), settings.getUserName(), settings.getUserPassword(),
                isL2tp ? ((L2tpVpnSettings) settings).getPreSharedKey() : null);
    }

    @Override
    protected boolean removeProfile(final String profileName) {
        return lgMdmManager.removeVpnProfile(deviceAdmin, profileName);
    }
}
