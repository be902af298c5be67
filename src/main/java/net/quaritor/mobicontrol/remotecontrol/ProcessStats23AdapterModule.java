package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Process statistics on Android 2.3 to 3.2, which have no process statistics adapter: the
 * remote-control lists go without CPU figures there.
 */
@CompatiblePlatform(min = 9, max = 13)
@Id("process-stats-adapter")
public class ProcessStats23AdapterModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
