package net.quaritor.mobicontrol.contentmanagement;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;

import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryCallback;

/**
 * Keeps the content library in step with the server: the records the server announces
 * ("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO"), the sync start and end and each stored file
 * block ("net.quaritor.mobicontrol.block_transfered", actions "start", "end", "apply"), and the
 * connection state. A file version whose last block is stored is marked downloaded. The screen
 * registered with {@link #setListener} hears of each of these.
 */
@SubscribeTo(destinations = {
        ContentLibraryStatusListener.CONTENT_UPDATE_INFO,
        ContentLibraryStatusListener.BLOCK_TRANSFERED,
        ContentLibraryStatusListener.CONNECTION_STATE_CHANGED})
public class ContentLibraryStatusListener implements MessageListener {
    public static final String CONTENT_UPDATE_INFO = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO";
    public static final String BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";
    public static final String CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";

    public static final String ACTION_SYNC_START = "start";
    public static final String ACTION_SYNC_END = "end";
    public static final String ACTION_BLOCK = "apply";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PARENT_ID = "parentId";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_FILE_ID = "fileId";
    public static final String EXTRA_FILE_VERSION = "fileVersion";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_FILE_SIZE = "fileSize";
    public static final String EXTRA_MOD_DATE = "modDate";
    public static final String EXTRA_CREATE_DATE = "createDate";
    public static final String EXTRA_VERSION_NO = "versionNo";
    public static final String EXTRA_NOT_BEFORE = "notBefore";
    public static final String EXTRA_NOT_AFTER = "notAfter";
    public static final String EXTRA_ON_DEMAND = "onDemand";
    public static final String EXTRA_LABELS = "labels";

    private static final String EXTRA_CURRENT_BLOCK = "current_block";
    private static final String EXTRA_TOTAL_BLOCKS = "total_blocks";
    private static final String EXTRA_PAYLOAD = "payload";
    private static final String EXTRA_STATUS = "status";

    private final ContentLibraryStorage storage;
    private final ContentDownloadManager downloadManager;
    private final Logger logger;
    private volatile ContentLibraryCallback listener;

    @Inject
    public ContentLibraryStatusListener(final ContentLibraryStorage storage, final ContentDownloadManager downloadManager,
                                        final Logger logger) {
        this.storage = storage;
        this.downloadManager = downloadManager;
        this.logger = logger;
    }

    /**
     * The screen to tell, or null for none.
     */
    public void setListener(final ContentLibraryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        final Bundle extras = message.getExtraData() == null ? new Bundle() : message.getExtraData();
        if (message.isSameDestination(CONTENT_UPDATE_INFO)) {
            storeItem(extras);
        } else if (message.isSameDestination(BLOCK_TRANSFERED)) {
            if (message.isSameAction(ACTION_SYNC_START)) {
                syncStart(extras);
            } else if (message.isSameAction(ACTION_SYNC_END)) {
                syncEnd();
            } else if (message.isSameAction(ACTION_BLOCK)) {
                blockReceived(extras);
            }
        } else if (message.isSameDestination(CONNECTION_STATE_CHANGED)) {
            connectionChanged(extras.getString(EXTRA_STATUS));
        }
    }

    private void storeItem(final Bundle extras) {
        final ArrayList<String> labels = extras.getStringArrayList(EXTRA_LABELS);
        final ContentInfoItem item = ContentInfoItem.builder()
                .id(extras.getLong(EXTRA_ID))
                .parentId(extras.getLong(EXTRA_PARENT_ID))
                .folder(extras.getBoolean(EXTRA_FOLDER))
                .file(extras.getInt(EXTRA_FILE_ID), extras.getInt(EXTRA_FILE_VERSION))
                .friendlyName(extras.getString(EXTRA_NAME, ""))
                .description(extras.getString(EXTRA_DESCRIPTION, ""))
                .sourceFile(extras.getString(EXTRA_SOURCE_FILE, ""))
                .fileSize(extras.getLong(EXTRA_FILE_SIZE))
                .fileModDate(extras.getLong(EXTRA_MOD_DATE))
                .fileCreateDate(extras.getLong(EXTRA_CREATE_DATE))
                .versionNo(extras.getString(EXTRA_VERSION_NO, ""))
                .validity(extras.getLong(EXTRA_NOT_BEFORE), extras.getLong(EXTRA_NOT_AFTER))
                .onDemand(extras.getBoolean(EXTRA_ON_DEMAND))
                .labels(labels == null ? new ArrayList<String>() : labels)
                .build();
        storage.storeItem(item);
        final ContentLibraryCallback callback = listener;
        if (callback != null) {
            callback.updateListView();
        }
    }

    private void syncStart(final Bundle extras) {
        logger.debug("[ContentLibraryStatusListener][syncStart] files %d, bytes %d",
                extras.getInt(ContentSyncHandler.TOTAL_FILES), extras.getLong(ContentSyncHandler.TOTAL_SIZE));
        final ContentLibraryCallback callback = listener;
        if (callback != null) {
            callback.syncStart(extras.getInt(ContentSyncHandler.TOTAL_FILES), extras.getLong(ContentSyncHandler.TOTAL_SIZE));
        }
    }

    private void syncEnd() {
        logger.debug("[ContentLibraryStatusListener][syncEnd]");
        storage.updateFileSyncTime();
        final ContentLibraryCallback callback = listener;
        if (callback != null) {
            callback.syncEnd();
        }
    }

    private void blockReceived(final Bundle extras) {
        final int fileId = extras.getInt(EXTRA_FILE_ID);
        final int fileVersion = extras.getInt(EXTRA_FILE_VERSION);
        final long currentBlock = extras.getLong(EXTRA_CURRENT_BLOCK);
        final long totalBlocks = extras.getLong(EXTRA_TOTAL_BLOCKS);
        final ContentInfoItem item = storage.getItem(fileId, fileVersion);
        if (item == null) {
            logger.warn("[ContentLibraryStatusListener][blockReceived] no file %d version %d", fileId, fileVersion);
            return;
        }
        final long lastBlockSize = extras.containsKey(EXTRA_PAYLOAD) ? extras.getLong(EXTRA_PAYLOAD)
                : item.getFileSizeOnStorage() - ContentDownloadInfo.getBlockSize() * currentBlock;
        final ContentLibraryCallback callback = listener;
        if (callback != null) {
            callback.blockReceived(fileId, fileVersion, currentBlock, totalBlocks, lastBlockSize);
        }
        if (currentBlock >= totalBlocks - 1) {
            downloadComplete(fileId, fileVersion);
        }
    }

    private void downloadComplete(final int fileId, final int fileVersion) {
        final ContentInfoItem item = storage.getItem(fileId, fileVersion);
        if (item != null) {
            if (!item.isDownloaded()) {
                item.setFileSize(item.getFileSizeOnStorage());
                item.setDownloaded(true);
                item.setDownloadedDate(new Date());
                storage.storeDownloaded(item);
            }
            downloadManager.removeDownloadingItem(item);
            logger.debug("[ContentLibraryStatusListener][downloadComplete] %s", item);
        }
    }

    private void connectionChanged(final String status) {
        final ContentLibraryCallback callback = listener;
        if (status == null) {
            return;
        }
        final ConnectionStatus connectionStatus = ConnectionStatus.valueOf(status);
        if (connectionStatus.isDisconnected()) {
            downloadManager.clear();
            if (callback != null) {
                callback.onDisconnect();
            }
        } else if (connectionStatus == ConnectionStatus.CONNECTED && callback != null) {
            callback.onConnect();
        }
    }
}
