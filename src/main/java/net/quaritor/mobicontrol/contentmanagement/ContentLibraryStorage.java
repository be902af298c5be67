package net.quaritor.mobicontrol.contentmanagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.ContentInfoItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;

/**
 * The content library: folders and file versions in the table content_library, and the payload of
 * each version in its own folder under the agent's content folder. Folder id 0 is the root. Lists of
 * files show the newest version of each file.
 */
public class ContentLibraryStorage {
    static final String TABLE = "content_library";

    static final String FIELD_ID = "_id";
    static final String FIELD_PARENT_ID = "parent_id";
    static final String FIELD_IS_FOLDER = "is_folder";
    static final String FIELD_FILE_ID = "file_id";
    static final String FIELD_FILE_VERSION = "file_version";
    static final String FIELD_NAME = "name";
    static final String FIELD_DESCRIPTION = "description";
    static final String FIELD_SOURCE_FILE = "source_file";
    static final String FIELD_FILE_SIZE = "file_size";
    static final String FIELD_MOD_DATE = "mod_date";
    static final String FIELD_CREATE_DATE = "create_date";
    static final String FIELD_DOWNLOADED_DATE = "downloaded_date";
    static final String FIELD_DOWNLOADED = "downloaded";
    static final String FIELD_VERSION_NO = "version_no";
    static final String FIELD_NOT_BEFORE = "not_before";
    static final String FIELD_NOT_AFTER = "not_after";
    static final String FIELD_ON_DEMAND = "on_demand";
    static final String FIELD_IS_READ = "is_read";
    static final String FIELD_LABELS = "labels";

    static final String SECTION = "ContentLibrary";
    static final StorageKey SYNC_COMPLETE = StorageKey.forSectionAndKey(SECTION, "SyncComplete");
    static final StorageKey LAST_SYNC_TIME = StorageKey.forSectionAndKey(SECTION, "LastSyncTime");

    private static final String LABEL_SEPARATOR = "\n";

    /**
     * Folders, and the newest version of each file.
     */
    private static final String CURRENT = "(" + FIELD_IS_FOLDER + " = 1 OR " + FIELD_FILE_VERSION
            + " = (SELECT MAX(v." + FIELD_FILE_VERSION + ") FROM " + TABLE + " v WHERE v." + FIELD_IS_FOLDER
            + " = 0 AND v." + FIELD_FILE_ID + " = " + TABLE + "." + FIELD_FILE_ID + "))";
    private static final String CURRENT_FILES = FIELD_IS_FOLDER + " = 0 AND " + CURRENT;
    private static final String ORDER = FIELD_IS_FOLDER + " DESC, " + FIELD_NAME + " COLLATE NOCASE";

    private final DatabaseHelper databaseHelper;
    private final SettingsStorage settingsStorage;
    private final Environment environment;
    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public ContentLibraryStorage(final DatabaseHelper databaseHelper, final SettingsStorage settingsStorage,
                                 final Environment environment, final FileSystem fileSystem, final Logger logger) {
        this.databaseHelper = databaseHelper;
        this.settingsStorage = settingsStorage;
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    /**
     * Adds a folder or file version the server announces, or updates its description; what the
     * device knows of it (downloaded, read) stays.
     */
    public void storeItem(final ContentInfoItem item) {
        Assert.notNull(item, "item parameter can't be null.");
        final ContentValues values = new ContentValues();
        values.put(FIELD_PARENT_ID, item.getParentId());
        values.put(FIELD_IS_FOLDER, item.isFolder() ? 1 : 0);
        values.put(FIELD_FILE_ID, item.getFileId());
        values.put(FIELD_FILE_VERSION, item.getFileVersion());
        values.put(FIELD_NAME, item.getFriendlyName());
        values.put(FIELD_DESCRIPTION, item.getDescription());
        values.put(FIELD_SOURCE_FILE, item.getSourceFile());
        values.put(FIELD_FILE_SIZE, item.getFileSize());
        values.put(FIELD_MOD_DATE, item.getFileModDate());
        values.put(FIELD_CREATE_DATE, item.getFileCreateDate());
        values.put(FIELD_VERSION_NO, item.getVersionNo());
        values.put(FIELD_NOT_BEFORE, item.getNotBefore());
        values.put(FIELD_NOT_AFTER, item.getNotAfter());
        values.put(FIELD_ON_DEMAND, item.isOnDemand() ? 1 : 0);
        values.put(FIELD_LABELS, TextUtils.join(LABEL_SEPARATOR, item.getLabels()));
        final int updated = databaseHelper.getDatabase().update(TABLE, values, FIELD_ID + " = ?", args(item.getId()));
        if (updated == 0) {
            values.put(FIELD_ID, item.getId());
            values.put(FIELD_DOWNLOADED, 0);
            values.put(FIELD_IS_READ, 0);
            databaseHelper.getDatabase().insert(TABLE, null, values);
        }
        logger.debug("[ContentLibraryStorage][storeItem] %s", item);
    }

    public ContentInfoItem getItem(final long id) {
        return first(query(FIELD_ID + " = ?", args(id)));
    }

    public ContentInfoItem getItem(final int fileId, final int fileVersion) {
        return first(query(FIELD_IS_FOLDER + " = 0 AND " + FIELD_FILE_ID + " = ? AND " + FIELD_FILE_VERSION + " = ?",
                args(fileId, fileVersion)));
    }

    /**
     * The folders and files of a folder, folders first, each by name.
     */
    public List<ContentInfoItem> getChildren(final long folderId) {
        return query(FIELD_PARENT_ID + " = ? AND " + CURRENT, args(folderId));
    }

    public List<ContentInfoItem> getAllFiles() {
        return query(CURRENT_FILES, null);
    }

    /**
     * Every version of a file, newest first.
     */
    public List<ContentInfoItem> getAllVersions(final int fileId) {
        return query(FIELD_IS_FOLDER + " = 0 AND " + FIELD_FILE_ID + " = ?", args(fileId),
                FIELD_FILE_VERSION + " DESC");
    }

    /**
     * Files whose name or description holds the text.
     */
    public List<ContentInfoItem> searchItems(final String text) {
        final String pattern = "%" + (text == null ? "" : text) + "%";
        return query(CURRENT_FILES + " AND (" + FIELD_NAME + " LIKE ? OR " + FIELD_DESCRIPTION + " LIKE ?)",
                new String[]{pattern, pattern});
    }

    public int getTotalCount() {
        return count(CURRENT_FILES, null);
    }

    public int getDownloadedCount() {
        return count(CURRENT_FILES + " AND " + FIELD_DOWNLOADED + " = 1", null);
    }

    public int getNewFileCount() {
        return count(CURRENT_FILES + " AND " + FIELD_IS_READ + " = 0", null);
    }

    public int getNumberOfAllDocumentsInFolder(final long folderId) {
        return count(CURRENT_FILES + " AND " + FIELD_PARENT_ID + " = ?", args(folderId));
    }

    public int getNumberOfNewDocumentsInFolder(final long folderId) {
        return count(CURRENT_FILES + " AND " + FIELD_PARENT_ID + " = ? AND " + FIELD_IS_READ + " = 0", args(folderId));
    }

    public void updateRead(final long id, final boolean read) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_IS_READ, read ? 1 : 0);
        databaseHelper.getDatabase().update(TABLE, values, FIELD_ID + " = ?", args(id));
    }

    /**
     * Keeps the download state of the item: its size, whether it is downloaded and when.
     */
    public void storeDownloaded(final ContentInfoItem item) {
        Assert.notNull(item, "item parameter can't be null.");
        final ContentValues values = new ContentValues();
        values.put(FIELD_FILE_SIZE, item.getFileSize());
        values.put(FIELD_DOWNLOADED, item.isDownloaded() ? 1 : 0);
        values.put(FIELD_DOWNLOADED_DATE, item.getDownloadedDate() == null ? 0L : item.getDownloadedDate().getTime());
        databaseHelper.getDatabase().update(TABLE, values, FIELD_ID + " = ?", args(item.getId()));
    }

    public void setFileSyncStatus(final boolean complete) {
        settingsStorage.setValue(SYNC_COMPLETE, StorageValue.fromBoolean(complete));
    }

    public void updateFileSyncTime() {
        settingsStorage.setValue(LAST_SYNC_TIME, StorageValue.fromLong(System.currentTimeMillis()));
    }

    /**
     * Removes the payload of every downloaded on-demand file version; answers how many.
     */
    public int deleteOnDemandFilesContent() {
        int count = 0;
        for (final ContentInfoItem item : query(FIELD_IS_FOLDER + " = 0 AND " + FIELD_ON_DEMAND + " = 1 AND "
                + FIELD_DOWNLOADED + " = 1", null)) {
            deletePayload(item);
            count++;
        }
        logger.debug("[ContentLibraryStorage][deleteOnDemandFilesContent] cleared %d files", count);
        return count;
    }

    /**
     * Removes every version of the file but the newest, with their payloads.
     */
    public void deleteOldVersionsOfDocument(final int fileId) {
        final List<ContentInfoItem> versions = getAllVersions(fileId);
        for (final ContentInfoItem old : versions.subList(Math.min(1, versions.size()), versions.size())) {
            fileSystem.deleteFolder(old.getFile().getParentFile());
            databaseHelper.getDatabase().delete(TABLE, FIELD_ID + " = ?", args(old.getId()));
        }
    }

    /**
     * Drops what arrived of an unfinished download of the file's newest version.
     */
    public void rollbackDownloadedDocument(final int fileId) {
        final List<ContentInfoItem> versions = getAllVersions(fileId);
        if (!versions.isEmpty() && !versions.get(0).isDownloaded()) {
            deletePayload(versions.get(0));
        }
    }

    /**
     * Forgets the whole library, payloads and sync state included.
     */
    public void deleteAllFilesAndFoldersAndData() {
        cleanTable();
        fileSystem.deleteFolder(new File(environment.getAppContentFolder()));
        settingsStorage.deleteSection(SECTION);
    }

    public void cleanTable() {
        databaseHelper.getDatabase().delete(TABLE, null, null);
    }

    private void deletePayload(final ContentInfoItem item) {
        final File file = item.getFile();
        if (file.exists() && !file.delete()) {
            logger.warn("[ContentLibraryStorage][deletePayload] cannot delete %s", file);
        }
        item.setDownloaded(false);
        item.setDownloadedDate(null);
        storeDownloaded(item);
    }

    private static String[] args(final long... values) {
        final String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static ContentInfoItem first(final List<ContentInfoItem> items) {
        return items.isEmpty() ? null : items.get(0);
    }

    private int count(final String selection, final String[] selectionArgs) {
        final Cursor cursor = databaseHelper.getDatabase().query(TABLE, new String[]{"COUNT(*)"}, selection,
                selectionArgs, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<ContentInfoItem> query(final String selection, final String[] selectionArgs) {
        return query(selection, selectionArgs, ORDER);
    }

    private List<ContentInfoItem> query(final String selection, final String[] selectionArgs, final String order) {
        final List<ContentInfoItem> items = new ArrayList<ContentInfoItem>();
        final Cursor cursor = databaseHelper.getDatabase().query(TABLE, null, selection, selectionArgs, null, null, order);
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private ContentInfoItem fromCursor(final Cursor cursor) {
        final boolean folder = getInt(cursor, FIELD_IS_FOLDER) == 1;
        final int fileId = getInt(cursor, FIELD_FILE_ID);
        final int fileVersion = getInt(cursor, FIELD_FILE_VERSION);
        final String sourceFile = getString(cursor, FIELD_SOURCE_FILE);
        final long downloadedDate = getLong(cursor, FIELD_DOWNLOADED_DATE);
        final String labels = getString(cursor, FIELD_LABELS);
        return ContentInfoItem.builder()
                .id(getLong(cursor, FIELD_ID))
                .parentId(getLong(cursor, FIELD_PARENT_ID))
                .folder(folder)
                .file(fileId, fileVersion)
                .friendlyName(getString(cursor, FIELD_NAME))
                .description(getString(cursor, FIELD_DESCRIPTION))
                .sourceFile(sourceFile)
                .systemPath(folder ? "" : systemPath(fileId, fileVersion, sourceFile))
                .fileSize(getLong(cursor, FIELD_FILE_SIZE))
                .fileModDate(getLong(cursor, FIELD_MOD_DATE))
                .fileCreateDate(getLong(cursor, FIELD_CREATE_DATE))
                .downloadedDate(new Date(downloadedDate))
                .downloaded(getInt(cursor, FIELD_DOWNLOADED) == 1)
                .versionNo(getString(cursor, FIELD_VERSION_NO))
                .validity(getLong(cursor, FIELD_NOT_BEFORE), getLong(cursor, FIELD_NOT_AFTER))
                .onDemand(getInt(cursor, FIELD_ON_DEMAND) == 1)
                .read(getInt(cursor, FIELD_IS_READ) == 1)
                .labels(TextUtils.isEmpty(labels) ? Collections.<String>emptyList()
                        : Arrays.asList(labels.split(LABEL_SEPARATOR)))
                .build();
    }

    /**
     * Each version's payload has a folder of its own, named by file id and version, and keeps the
     * server's file name.
     */
    private String systemPath(final int fileId, final int fileVersion, final String sourceFile) {
        final String name = sourceFile == null ? "" : new File(sourceFile.replace('\\', '/')).getName();
        return new File(new File(environment.getAppContentFolder(), fileId + File.separator + fileVersion), name).getPath();
    }

    private static int getInt(final Cursor cursor, final String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static long getLong(final Cursor cursor, final String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(final Cursor cursor, final String column) {
        final String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
