/*
 * Guice module registered under the id "ui". It makes AppCatalogStorage and
 * EnrollmentLifecycleListener singletons and adds EnrollmentSnapshotItem, keyed by its NAME, to a
 * map of SnapshotItem bindings. The SnapshotItems annotation selects which map it joins, so
 * modules using the same annotation contribute to the same map.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.enrollment.EnrollmentLifecycleListener;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentSnapshotItem;
import net.quaritor.mobicontrol.ui.models.AppCatalogStorage;

@Id("ui")
public class UiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AppCatalogStorage.class).in(Singleton.class);
        bind(EnrollmentLifecycleListener.class).in(Singleton.class);
        MapBinder.newMapBinder(binder(), String.class, SnapshotItem.class, SnapshotItems.class)
                .addBinding(EnrollmentSnapshotItem.NAME).to(EnrollmentSnapshotItem.class).in(Singleton.class);
    }
}
