package net.quaritor.mobicontrol.storage;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Storage on Motorola devices: the database and the agent's folders are moved to the enterprise
 * partition, which survives a device reset, before the database opens.
 */
@CompatibleVendor(Vendor.MOTOROLA)
@Id("storage")
public class MotorolaStorageModule extends BaseStorageModule {
    private static final String ENTERPRISE_STORAGE_PATH = "/enterprise/usr/mobicontrol";

    @Override
    protected void configure() {
        super.configure();
        bind(String.class).annotatedWith(StoragePath.class).toInstance(ENTERPRISE_STORAGE_PATH);
        bind(MotoStorageRelocation.class).in(Singleton.class);
        bind(MotoDatabaseHelperLifecycleListener.class).in(Singleton.class);
    }
}
