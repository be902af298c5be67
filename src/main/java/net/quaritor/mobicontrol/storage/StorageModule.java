/*
 * Storage module that extends the base defaults with a storage path and a singleton lifecycle
 * listener; the path is the folder holding the "settings" database.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelperLifecycleListener;

@Id("storage")
public class StorageModule extends BaseStorageModule {

    private final Context context;

    public StorageModule(Context context) {
        this.context = context;
    }


    @Override
    protected void configure() {
        // The base bindings come first, so the name, version and helper bindings are present here
        // too.
        super.configure();
        // With this default the target is the sandbox databases folder itself, which does not
        // start with "/enterprise", so MotoStorageRelocation reports no relocation needed.
        bind(String.class).annotatedWith(StoragePath.class).toInstance(context.getDatabasePath("settings").getParent());
        bind(DatabaseHelperLifecycleListener.class).in(Singleton.class);
    }
}
