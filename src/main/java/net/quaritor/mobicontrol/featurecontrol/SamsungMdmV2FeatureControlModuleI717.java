/*
 * Guice module for one Samsung model on API 14 to 15 with MDM 2.1 that replaces the inherited
 * configure entirely instead of extending it. It binds the DeviceFeature processor to
 * DeviceFeatureProcessorI717, registers the apply command handler and the toaster, builds the
 * feature set itself, and then binds the manager through the inherited hook. Because
 * super.configure() is not called, only the bindings made here and in the hooks it calls come from
 * this module.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * The Class SamsungMdmV2FeatureControlModuleI717.
 * Binds all corresponding Features to Device.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleModel(Model.SGH_I717)
@CompatiblePlatform(max = 15, min = 14)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV2FeatureControlModuleI717 extends SamsungMdmV21FeatureControlModule {

    @Override
    protected void configure() {
        // DeviceFeatureProcessorI717 gates rollback and apply, so every DeviceFeature processor
        // injection goes through those gates.
        bind(FeatureProcessor.class).annotatedWith(DeviceFeature.class).to(DeviceFeatureProcessorI717.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyFeatureControlHandler.NAME).to(ApplyFeatureControlHandler.class).in(Singleton.class);
        bind(FeatureToaster.class).in(Singleton.class);

        // The set is tagged with DeviceFeature, the same annotation DeviceFeatureProcessorI717
        // uses for its injected Set of features.
        final Multibinder<Feature> featuresBinder = Multibinder.newSetBinder(binder(), Feature.class, DeviceFeature.class);
        configureFeatures(featuresBinder);
        // Location features come from the parent's hook, called after the main list.
        configureLocationFeatures(featuresBinder);

        bindDeviceFeatureManager();
    }
}
