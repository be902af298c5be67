package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Base of the feature-control modules: binds the device feature processor, "apply
 * featurecontrol", the toaster and the DeviceFeature set, which subclasses fill through
 * {@link #configureFeatures(Multibinder)}.
 */
public abstract class BaseMdmFeatureControlModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(FeatureProcessor.class).annotatedWith(DeviceFeature.class).to(DeviceFeatureProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyFeatureControlHandler.NAME).to(ApplyFeatureControlHandler.class).in(Singleton.class);
        bind(FeatureToaster.class).in(Singleton.class);
        configureFeatures(getFeatureBinder());
    }

    protected Multibinder<Feature> getFeatureBinder() {
        return Multibinder.newSetBinder(binder(), Feature.class, DeviceFeature.class);
    }

    protected void configureFeatures(final Multibinder<Feature> binder) {
    }
}
