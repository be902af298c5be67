package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats40AdapterProvider;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStatsAdapter;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

/**
 * Process CPU statistics for the remote-control process and application lists, from Android 4.0
 * on.
 */
@CompatiblePlatform(min = 14)
@Id("process-stats-adapter")
public class ProcessStats40AdapterModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ProcessStatsAdapter.class).toProvider(ProcessStats40AdapterProvider.class).in(Singleton.class);
    }
}
