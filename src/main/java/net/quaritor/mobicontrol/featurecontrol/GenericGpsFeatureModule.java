package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * GPS feature of any device. Nothing in the agent injects a GPS feature type yet, so it binds
 * nothing.
 */
@Id("gps-feature")
public class GenericGpsFeatureModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
