package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Process statistics on Android 2.2 and older, which have no process statistics adapter: the
 * remote-control lists go without CPU figures there.
 */
@CompatiblePlatform(max = 8)
@Id("process-stats-adapter")
public class ProcessStats22AdapterModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
