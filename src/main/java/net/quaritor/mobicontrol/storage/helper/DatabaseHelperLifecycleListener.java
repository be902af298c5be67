/*
 * Opens the helper at pre-startup, which creates or upgrades the database through its open helper.
 */
package net.quaritor.mobicontrol.storage.helper;

import com.google.inject.Inject;

public class DatabaseHelperLifecycleListener extends BaseDatabaseHelperLifecycleListener {
    /**
     * Its own copy is needed because the base class keeps its reference private.
     */
    private final DatabaseHelper databaseHelper;

    @Inject
    public DatabaseHelperLifecycleListener(DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onOpen() {
        databaseHelper.open();
    }
}
