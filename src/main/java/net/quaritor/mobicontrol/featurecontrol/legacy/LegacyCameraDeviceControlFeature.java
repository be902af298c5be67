package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmCameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature {@value #DISABLE_CAMERA}: while on, the camera is disabled and kept disabled by its device policy.
 */
public class LegacyCameraDeviceControlFeature extends BaseLegacyDeviceControlFeature {
    public static final String DISABLE_CAMERA = "DisableCamera";

    @Inject
    public LegacyCameraDeviceControlFeature(final SettingsStorage settingsStorage, final EnterpriseMdmCameraPolicy enterpriseMdmCameraPolicy, final Logger logger) {
        super(settingsStorage, DISABLE_CAMERA, enterpriseMdmCameraPolicy, logger);
    }

    @Override
    public String getName() {
        return DISABLE_CAMERA;
    }
}
