package net.quaritor.mobicontrol.contentmanagement;

import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The content library downloads the agent has asked the server for and that have not finished yet,
 * one per file version.
 */
public class ContentDownloadManager {
    private final Logger logger;
    private final Map<String, ContentDownloadInfo> downloads = new LinkedHashMap<String, ContentDownloadInfo>();

    @Inject
    public ContentDownloadManager(final Logger logger) {
        this.logger = logger;
    }

    private static String keyOf(final int fileId, final int fileVersion) {
        return fileId + ":" + fileVersion;
    }

    /**
     * Queues a download of the item's file version, or gives the one already queued.
     */
    public synchronized ContentDownloadInfo addDownloadingItem(final ContentInfoItem item, final boolean userInitiated) {
        Assert.notNull(item, "item parameter can't be null.");
        final String key = keyOf(item.getFileId(), item.getFileVersion());
        ContentDownloadInfo info = downloads.get(key);
        if (info == null) {
            info = new ContentDownloadInfo(item.getFileId(), item.getFileVersion(), userInitiated);
            downloads.put(key, info);
            logger.debug("[ContentDownloadManager][addDownloadingItem] %s", info);
        }
        return info;
    }

    public synchronized ContentDownloadInfo getDownloadingItem(final int fileId, final int fileVersion) {
        return downloads.get(keyOf(fileId, fileVersion));
    }

    public synchronized void removeDownloadingItem(final ContentInfoItem item) {
        Assert.notNull(item, "item parameter can't be null.");
        downloads.remove(keyOf(item.getFileId(), item.getFileVersion()));
    }

    public synchronized int getNumberOfQueued() {
        return downloads.size();
    }

    /**
     * Forgets every download, as happens when the connection drops.
     */
    public synchronized void clear() {
        downloads.clear();
    }
}
