/*
 * Guice module for Samsung MDM v3 devices that keeps the MDM 2.1 module's bindings and changes two
 * hooks. It binds DeviceFeatureManager to the v3 manager and replaces the location features with a
 * single GPS-persist feature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.location.MdmV3EnableGpsPersistFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The Class SamsungMdmV3FeatureControlModule.
 * Binds all corresponding Features to Device.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV3FeatureControlModule extends SamsungMdmV21FeatureControlModule {
    @Override
    protected void bindDeviceFeatureManager() {
        // Overriding the hook instead of adding a second bind avoids a duplicate binding for
        // DeviceFeatureManager.
        bind(DeviceFeatureManager.class).to(MdmV3DeviceFeatureManager.class).in(Singleton.class);
    }

    @Override
    protected void configureLocationFeatures(final Multibinder<Feature> binder) {
        // No super call, so this single singleton GPS-persist feature takes the place of the
        // parent's location features.
        binder.addBinding().to(MdmV3EnableGpsPersistFeature.class).in(Singleton.class);
    }
}
