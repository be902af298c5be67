/*
 * Snapshot entry that reports when the last malware scan finished, using the timestamp kept in
 * ScanStorage.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ScanItem implements SnapshotItem {

    public static final String NAME = "Scan";

    private final ScanStorage scanStorage;

    @Inject
    public ScanItem(final ScanStorage scanStorage) {
        this.scanStorage = scanStorage;
    }

    @Override
    public void add(KeyValueString items) {
        // The value is sent as milliseconds since the epoch, and it is 0 when no scan has ever
        // been recorded.
        items.addLong("AntivirusLastScan", scanStorage.getLastScanDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
