package net.quaritor.mobicontrol.timesync;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Time synchronisation from Android 3.0 on. No agent code injects anything of it, so it binds
 * nothing.
 */
@CompatiblePlatform(min = 11)
@Id("timesync")
public class TimeSync30Module extends AbstractModule {
    @Override
    protected void configure() {
    }
}
