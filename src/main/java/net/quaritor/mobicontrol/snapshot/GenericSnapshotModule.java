package net.quaritor.mobicontrol.snapshot;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.Id;

/**
 * The device snapshot with the model and manufacturer items; other modules add items to the
 * {@link SnapshotItems} map.
 */
@Id("snapshot")
public class GenericSnapshotModule extends AbstractModule {
    @Override
    protected void configure() {
        final MapBinder<String, SnapshotItem> items = MapBinder.newMapBinder(binder(), String.class, SnapshotItem.class,
                SnapshotItems.class);
        items.addBinding(DeviceModel.NAME).to(DeviceModel.class).in(Singleton.class);
        items.addBinding(DeviceManufactureName.NAME).to(DeviceManufactureName.class).in(Singleton.class);
        bindSnapshot();
    }

    protected void bindSnapshot() {
        bind(Snapshot.class).to(GenericSnapshot.class).in(Singleton.class);
    }
}
