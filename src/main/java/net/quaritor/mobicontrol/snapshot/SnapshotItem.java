package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * One part of the device snapshot: it adds its values to the snapshot's key-value string.
 */
public interface SnapshotItem {
    void add(KeyValueString items) throws SnapshotItemException;

    /**
     * Whether the item is also sent in a partial snapshot.
     */
    boolean isNeededForPartialSnapshot();
}
