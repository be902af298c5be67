/*
 * Lifecycle listener that, on open, first moves the storage into the persistent location when the
 * relocation object says it is required, and only then opens the database helper.
 */
package net.quaritor.mobicontrol.storage;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.helper.BaseDatabaseHelperLifecycleListener;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public class MotoDatabaseHelperLifecycleListener extends BaseDatabaseHelperLifecycleListener {

    private final DatabaseHelper databaseHelper;
    private final MotoStorageRelocation storageRelocation;
    @Inject
    public MotoDatabaseHelperLifecycleListener(DatabaseHelper databaseHelper, MotoStorageRelocation storageRelocation) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
        this.storageRelocation = storageRelocation;
    }

    @Override
    protected void onOpen() {
        // The relocation runs before open, so the helper opens the database through the new links
        // rather than the old folder.
        if(storageRelocation.isRelocationRequired()) {
            storageRelocation.relocateStorage();
        }

        databaseHelper.open();
    }
}
