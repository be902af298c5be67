/*
 * Guice module for Samsung MDM 4 that builds on the MDM 3 module. It keeps the parent's feature
 * bindings, adds the multi-user feature, and replaces the voice dialer hook with the MDM 4 voice
 * dialer feature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.SamsungMdmV4DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.multiuser.DisableMultiUserFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm(Mdm.SAMSUNG_MDM4)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV4FeatureControlModule extends SamsungMdmV3FeatureControlModule {
    @Override
    protected void configureFeatures(Multibinder<Feature> multiBinder) {
        super.configureFeatures(multiBinder);

        // No scope is given, so this binding gets only whatever scope the feature class itself
        // declares.
        multiBinder.addBinding().to(DisableMultiUserFeature.class);
    }

    @Override
    protected void configureVoiceDialerFeatures(Multibinder<Feature> multibinder) {
        // Overrides the parent hook without calling super, so only the MDM 4 voice dialer feature
        // is bound through it.
        multibinder.addBinding().to(SamsungMdmV4DisableVoiceDialerFeature.class);
    }
}
