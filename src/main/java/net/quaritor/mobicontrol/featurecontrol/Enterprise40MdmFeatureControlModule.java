package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise40DisableBtHeadsetProfileFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableAllTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableBtTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableUSBTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Feature control of a platform-signed agent on Android 4.0 and later: the features of 3.x plus
 * NFC, background data, Bluetooth headset calls and tethering. Each of these watches the device
 * with its own receiver, so each is one instance.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@VendorOrPlatformSignatureRequired
@Id("feature-control")
public class Enterprise40MdmFeatureControlModule extends Enterprise30MdmFeatureControlModule {

    @Override
    protected void configureFeatures(final Multibinder<Feature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(Enterprise40DisableNfcFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableBackgroundDataFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableBtHeadsetProfileFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableAllTetheringFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableWifiTetheringFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableUSBTetheringFeature.class).in(Singleton.class);
        binder.addBinding().to(Enterprise40DisableBtTetheringFeature.class).in(Singleton.class);
    }
}
