package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The device snapshot: every snapshot item adds its values, and the internal storage figures
 * ("TotalStorage", "FreeStorage") are added. On the wire it is the "key=value" text of all values
 * as one string, followed by the installed packages as one nested buffer (none here).
 */
public class GenericSnapshot implements Snapshot {
    public static final String TOTAL_STORAGE = "TotalStorage";
    public static final String FREE_STORAGE = "FreeStorage";

    private final Map<String, SnapshotItem> items;
    private final Logger logger;
    private final MemoryInfo memoryInfo;
    private final Map<String, KeyValueString> collected = new LinkedHashMap<String, KeyValueString>();
    private KeyValueString storage;

    @Inject
    public GenericSnapshot(@SnapshotItems final Map<String, SnapshotItem> items, final Logger logger, final MemoryInfo memoryInfo) {
        this.items = items;
        this.logger = logger;
        this.memoryInfo = memoryInfo;
    }

    protected Logger getLogger() {
        return logger;
    }

    @Override
    public synchronized void update() {
        for (final Map.Entry<String, SnapshotItem> item : items.entrySet()) {
            final KeyValueString values = new KeyValueString();
            try {
                item.getValue().add(values);
                collected.put(item.getKey(), values);
            } catch (SnapshotItemException | RuntimeException e) {
                logger.error(String.format("[GenericSnapshot][update] snapshot item %s failed", item.getKey()), e);
            }
        }
        storage = new KeyValueString();
        storage.addLong(TOTAL_STORAGE, memoryInfo.getInternalStorageTotal());
        storage.addLong(FREE_STORAGE, memoryInfo.getInternalStorageFree());
    }

    /**
     * Forgets the collected values: only those of the items that the partial snapshot carries, or
     * all of them.
     */
    @Override
    public synchronized void clear(final boolean partialOnly) {
        if (partialOnly) {
            for (final Map.Entry<String, SnapshotItem> item : items.entrySet()) {
                if (item.getValue().isNeededForPartialSnapshot()) {
                    collected.remove(item.getKey());
                }
            }
        } else {
            collected.clear();
            storage = null;
        }
    }

    @Override
    public void serialize(final SotiDataBuffer buffer) throws IOException {
        final StringBuilder text = new StringBuilder();
        synchronized (this) {
            for (final KeyValueString values : collected.values()) {
                text.append(values.serialize());
            }
            if (storage != null) {
                text.append(storage.serialize());
            }
        }
        buffer.writeString(text.toString());
        serializeInstalledPackages(buffer);
    }

    public void serializeInstalledPackages(final SotiDataBuffer stream) throws IOException {
        stream.writeBuffer(new SotiDataBuffer());
    }
}
