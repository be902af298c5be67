package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableBrowserFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control of an LG device with LG MDM 1 on Android 4.0 and later: the platform features of
 * that version plus the browser restriction of LG's MDM.
 */
@CompatibleMdm(Mdm.LG_MDM1)
@CompatibleVendor(Vendor.LG)
@CompatiblePlatform(min = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@Id("feature-control")
public class Lg40MdmFeatureControlModule extends Enterprise40MdmFeatureControlModule {

    @Override
    protected void configureFeatures(final Multibinder<Feature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(LgDisableBrowserFeature.class);
    }
}
