package net.quaritor.mobicontrol.apn;

import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Access point names through the APN policy of Samsung's enterprise SDK.
 */
public class SamsungMdmV1ApnProcessor extends BaseApnProcessor {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public SamsungMdmV1ApnProcessor(final EnterpriseDeviceManager enterpriseDeviceManager,
                                    final ApnSettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, logger);
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    protected boolean addApn(final ApnSettings settings) {
        removeApn(settings);

        final android.app.enterprise.ApnSettings apn = new android.app.enterprise.ApnSettings();
        apn.name = settings.getName();
        apn.apn = settings.getApn();
        apn.mcc = settings.getMcc();
        apn.mnc = settings.getMnc();
        apn.type = settings.getType();
        apn.user = settings.getUser();
        apn.password = settings.getPassword();
        apn.proxy = settings.getProxy();
        apn.port = settings.getPort();
        apn.mmsc = settings.getMmsc();

        final long id = getApnPolicy().createApnSettings(apn);
        return (id >= 0) && applied(settings, id);
    }

    /**
     * Called once the entry exists on the device under the given id.
     */
    protected boolean applied(final ApnSettings settings, final long id) {
        return true;
    }

    @Override
    protected boolean removeApn(final ApnSettings settings) {
        boolean removed = false;
        for (final android.app.enterprise.ApnSettings apn : getApnPolicy().getApnList()) {
            if (TextUtils.equals(apn.apn, settings.getApn()) && TextUtils.equals(apn.mcc, settings.getMcc())
                    && TextUtils.equals(apn.mnc, settings.getMnc())) {
                removed |= getApnPolicy().deleteApn(apn.id);
            }
        }
        return removed;
    }

    protected ApnSettingsPolicy getApnPolicy() {
        return enterpriseDeviceManager.getApnSettingsPolicy();
    }
}
