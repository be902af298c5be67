package net.quaritor.mobicontrol.apn;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Access point names through the APN policy of Samsung's enterprise SDK v2, which can also make an
 * entry the preferred one.
 */
public class SamsungMdmV2ApnProcessor extends SamsungMdmV1ApnProcessor {

    @Inject
    public SamsungMdmV2ApnProcessor(final EnterpriseDeviceManager enterpriseDeviceManager,
                                    final ApnSettingsStorage settingsStorage, final Logger logger) {
        super(enterpriseDeviceManager, settingsStorage, logger);
    }

    @Override
    protected boolean applied(final ApnSettings settings, final long id) {
        return !settings.isPreferred() || getApnPolicy().setPreferredApn(id);
    }
}
