/*
 * Adds the time of the last quarantine clear to device snapshots as epoch milliseconds, and
 * reports 0 when no clear has been recorded.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class QuarantineSnapshotItem implements SnapshotItem {
    public static final String NAME = "Quarantine";

    private final QuarantineStorage quarantineStorage;

    @Inject
    public QuarantineSnapshotItem(QuarantineStorage quarantineStorage) {
        this.quarantineStorage = quarantineStorage;
    }

    @Override
    public void add(KeyValueString items) {
        items.addLong("LastEmptyQuarantine", quarantineStorage.getLastQuarantineClearDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns false, so this value is not needed for a partial snapshot.
        return false;
    }
}
