package net.quaritor.mobicontrol.contentmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;

/**
 * Opens a content library file in a viewer, or asks the deployment server for it: a content file
 * block request for the file version, which the server answers with the file's blocks.
 */
public class ContentFileHandler {
    private static final String DEFAULT_MIME_TYPE = "*/*";

    private final Context context;
    private final ContentLibraryStorage storage;
    private final ContentDownloadManager downloadManager;
    private final OutgoingConnection connection;
    private final long itemId;

    public ContentFileHandler(final Context context, final ContentLibraryStorage storage,
                              final ContentDownloadManager downloadManager, final OutgoingConnection connection,
                              final FileSystem fileSystem, final Environment environment) {
        this(context, storage, downloadManager, connection, fileSystem, environment, -1L);
    }

    public ContentFileHandler(final Context context, final ContentLibraryStorage storage,
                              final ContentDownloadManager downloadManager, final OutgoingConnection connection,
                              final FileSystem fileSystem, final Environment environment, final long itemId) {
        this.context = context;
        this.storage = storage;
        this.downloadManager = downloadManager;
        this.connection = connection;
        this.itemId = itemId;
    }

    private ContentInfoItem getItem() throws FileNotFoundException {
        final ContentInfoItem item = storage.getItem(itemId);
        if (item == null || item.isFolder()) {
            throw new FileNotFoundException(String.format("no content library file with id %d", itemId));
        }
        return item;
    }

    /**
     * Shows the file in the application that views its type.
     *
     * @throws FileNotFoundException when the item or its payload is gone
     * @throws android.content.ActivityNotFoundException when no application views the type
     */
    public void openFile() throws IOException {
        final ContentInfoItem item = getItem();
        final File file = item.getFile();
        if (!item.hasPayload()) {
            throw new FileNotFoundException(file.getPath());
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String getMimeType(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        final String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? DEFAULT_MIME_TYPE : type;
    }

    /**
     * Queues the file and asks the server for it.
     *
     * @throws FileNotFoundException when the item is no longer in the library
     */
    public void initiateDownload(final boolean userInitiated) throws IOException {
        requestDownload(getItem(), userInitiated);
    }

    public void initiateMultipleDownload(final List<ContentInfoItem> items, final boolean userInitiated) throws IOException {
        for (final ContentInfoItem item : items) {
            if (!item.isFolder()) {
                requestDownload(item, userInitiated);
            }
        }
    }

    private void requestDownload(final ContentInfoItem item, final boolean userInitiated) throws IOException {
        downloadManager.addDownloadingItem(item, userInitiated);
        final CommFileBlockMsg request = new CommFileBlockMsg();
        request.setContentBlock(item.getFileId(), item.getFileVersion());
        request.setOffset(0);
        if (!connection.sendMessage(request)) {
            downloadManager.removeDownloadingItem(item);
            throw new IOException(String.format("could not ask for file %d version %d", item.getFileId(),
                    item.getFileVersion()));
        }
    }

    public void showFileError(final Activity activity, final int messageId) {
        if (activity != null) {
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
        }
    }
}
