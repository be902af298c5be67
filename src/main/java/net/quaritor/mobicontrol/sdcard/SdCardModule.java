/*
 * Binds SdCardManager to SdCardManagerProvider as a singleton, so the platform check and init run
 * once and every injection point shares one manager.
 */
package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@Id("sd-card")
public class SdCardModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(SdCardManager.class).toProvider(SdCardManagerProvider.class)
                .in(Singleton.class);
    }
}
