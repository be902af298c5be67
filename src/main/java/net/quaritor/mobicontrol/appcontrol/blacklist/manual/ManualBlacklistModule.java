package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * The polling blacklist, which blocks applications by watching the activity in front, and its
 * "manualblacklist" script command.
 */
@Id("manual-blacklist")
public class ManualBlacklistModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(PollingBlacklistManager.class).in(Singleton.class);
        bind(ApplicationBlockChecker.class).to(PollingBlacklistManager.class);
        getScriptCommandBinder().addBinding(ManualBlacklistCommand.NAME).to(ManualBlacklistCommand.class).in(Singleton.class);
    }
}
