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
 * Feature control of an LG device with LG MDM 2 on Android 2.3: the platform features of
 * that version plus the browser restriction of LG's MDM.
 */
@CompatibleMdm(Mdm.LG_MDM2)
@CompatibleVendor(Vendor.LG)
@CompatiblePlatform(min = Build.VERSION_CODES.GINGERBREAD)
@Id("feature-control")
public class Lg23MdmV2FeatureControlModule extends Enterprise23MdmFeatureControlModule {

    @Override
    protected void configureFeatures(final Multibinder<Feature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(LgDisableBrowserFeature.class);
    }
}
