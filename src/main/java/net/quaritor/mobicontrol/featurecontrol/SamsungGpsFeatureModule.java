package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * GPS feature of Samsung devices. Nothing in the agent injects a GPS feature type yet, so it binds
 * nothing; the persistent-GPS feature of MDM 3 and later is part of feature control.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@Id("gps-feature")
public class SamsungGpsFeatureModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
