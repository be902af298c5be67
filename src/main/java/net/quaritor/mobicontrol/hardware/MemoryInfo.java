package net.quaritor.mobicontrol.hardware;

import android.os.Environment;
import android.os.StatFs;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Storage figures of the device, in bytes.
 */
public class MemoryInfo {
    private final Logger logger;

    @Inject
    public MemoryInfo(final Logger logger) {
        this.logger = logger;
    }

    /**
     * @return the bytes free for the agent on the file system that holds the path, 0 when the
     *         path cannot be read
     */
    public long getStorageFreeByPath(final String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            logger.warn("[MemoryInfo][getStorageFreeByPath] cannot read file system of %s, err=%s", path, e);
            return 0;
        }
    }

    public long getInternalStorageTotal() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public long getInternalStorageFree() {
        return getStorageFreeByPath(Environment.getDataDirectory().getPath());
    }
}
