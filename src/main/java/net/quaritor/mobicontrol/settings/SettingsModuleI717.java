/*
 * Guice module that binds SettingsStorage to SettingsStorageProviderI717 as a singleton; its
 * annotations limit it to Samsung SGH_I717 devices on platform levels 14 to 15, under the id
 * settings.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Bind settings specific to this module.
 *
 */
@CompatibleModel(Model.SGH_I717)
@CompatiblePlatform(min = 14, max = 15)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("settings")
public class SettingsModuleI717 extends AbstractModule {
    @Override
    protected void configure() {
        // With singleton scope the provider is asked once, and every injection shares that
        // storage.
        bind(SettingsStorage.class).toProvider(SettingsStorageProviderI717.class).in(Singleton.class);
    }
}
