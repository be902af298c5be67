/*
 * Guice module for Samsung MDM 3 on SGH-I717 devices, marked by its annotations as compatible with
 * that MDM, model and vendor. It inherits everything from the MDM 2 I717 module and overrides two
 * hooks. The device feature manager is bound as a singleton MdmV3DeviceFeatureManager, and the
 * location-feature hook binds just the MDM 3 GPS persistence feature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.location.MdmV3EnableGpsPersistFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control module for Samsung MDM 3 for SGH-I717 devices.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@CompatibleModel(Model.SGH_I717)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV3FeatureControlModuleI717 extends SamsungMdmV2FeatureControlModuleI717 {
    @Override
    protected void bindDeviceFeatureManager() {
        bind(DeviceFeatureManager.class).to(MdmV3DeviceFeatureManager.class).in(Singleton.class);
    }

    @Override
    protected void configureLocationFeatures(final Multibinder<Feature> multiBinder) {
        // There is no super call, so whatever the parent binds in this hook is not added here; the
        // singleton scope gives one shared feature instance.
        multiBinder.addBinding().to(MdmV3EnableGpsPersistFeature.class).in(Singleton.class);
    }

}
