package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableGoogleBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyBluetoothDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyCameraDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyWifiDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmBluetoothPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmCameraPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmWiFiPolicy;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Feature control of a device whose platform key signed the agent, Android 2.2 and later: the
 * Bluetooth, Wi-Fi and camera policies and Google backup, through the platform's own calls. Each
 * policy is one instance, as it watches its radio or holds its camera.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.FROYO)
@VendorOrPlatformSignatureRequired
@Id("feature-control")
public class Enterprise22MdmFeatureControlModule extends BaseMdmFeatureControlModule {

    @Override
    protected void configure() {
        super.configure();
        bind(EnterpriseMdmBluetoothPolicy.class).in(Singleton.class);
        bind(EnterpriseMdmWiFiPolicy.class).in(Singleton.class);
        bind(EnterpriseMdmCameraPolicy.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<Feature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(LegacyBluetoothDeviceControlFeature.class);
        binder.addBinding().to(LegacyWifiDeviceControlFeature.class);
        binder.addBinding().to(LegacyCameraDeviceControlFeature.class);
        binder.addBinding().to(Enterprise22DisableGoogleBackupFeature.class);
    }
}
