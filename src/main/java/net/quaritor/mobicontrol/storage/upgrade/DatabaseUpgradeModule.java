/*
 * Registers Java upgrade handlers in a Guice map keyed by version step. The one entry maps step
 * 6→7 to the settings conversion, held as a single instance, and it is found because the loop's
 * DbUpgrade keys equal it by value.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

@Id("db-upgrade")
public class DatabaseUpgradeModule extends AbstractModule {
    @Override
    protected void configure() {
        final MapBinder<DbUpgrade, DbUpgradeHandler> upgradeHandlerBinder = MapBinder.newMapBinder(binder(), DbUpgrade.class, DbUpgradeHandler.class);

        upgradeHandlerBinder
                .addBinding(DbUpgrade.versionStep(6, 7))
                .to(DbUpgradeHandler6to7.class)
                .in(Singleton.class);
    }
}
