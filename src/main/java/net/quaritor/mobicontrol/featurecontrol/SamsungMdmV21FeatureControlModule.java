package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.devicefunctionality.DisableUSBMediaPlayerV21Feature;
import net.quaritor.mobicontrol.feature.syncandstorage.DisableKiesV21Feature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control of Samsung MDM 2.1: the MDM 2 features, with the USB media player and Kies
 * features sharing the one USB media player restriction of 2.1, plus the location features.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV21FeatureControlModule extends SamsungMdmV2FeatureControlModule {

    @Override
    protected void configure() {
        super.configure();
        configureLocationFeatures(getFeatureBinder());
    }

    @Override
    protected void configureUsbFeatures(final Multibinder<Feature> binder) {
        binder.addBinding().to(DisableUSBMediaPlayerV21Feature.class);
        binder.addBinding().to(DisableKiesV21Feature.class);
    }

    /**
     * MDM 2.1 has no location feature; later versions add theirs here.
     */
    protected void configureLocationFeatures(final Multibinder<Feature> binder) {
    }
}
