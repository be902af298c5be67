package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.lockdown.kiosk.GenericUriLauncherListProvider;
import net.quaritor.mobicontrol.lockdown.kiosk.UriLauncher;
import net.quaritor.mobicontrol.module.FeatureModule;

/**
 * What every lockdown variant shares: its storage, the recent-apps cleaner, the kiosk launchers and
 * "apply lockdown". Subclasses bind the LockdownManager of their device.
 */
public abstract class BaseLockdownModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(LockdownStorage.class).in(Singleton.class);
        bind(RecentHistoryCleaner.class).in(Singleton.class);
        bind(LockdownProcessor.class).in(Singleton.class);
        bind(LockdownAutoLaunchListener.class).in(Singleton.class);
        bind(new TypeLiteral<Map<String, UriLauncher>>() { }).toProvider(GenericUriLauncherListProvider.class);
        getApplyCommandBinder().addBinding(LockdownApplyCommand.NAME).to(LockdownApplyCommand.class);
    }

    /**
     * A new list for each manager: managers add to it.
     */
    @Provides
    @Named("allowed Components")
    List<String> provideAllowedComponents() {
        return new ArrayList<>();
    }

    @Provides
    @Named("Blocked Packages")
    List<String> provideBlockedPackages() {
        return new ArrayList<>();
    }
}
