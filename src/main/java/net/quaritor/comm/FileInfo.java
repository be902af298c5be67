package net.quaritor.comm;

import java.io.File;
import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Name, size and modification time of a file as the server sees it. Two infos are equal when they
 * name the same path; {@link #compare} tells whether size and time match.
 */
public class FileInfo {
    private static final String SETTINGS_SECTION = "FileInfo";
    private static final String SEPARATOR = ";";

    private final String fileNameAndPath;
    private long fileSize;
    private long fileTime;
    private boolean fileExists;

    private FileInfo(final String fileNameAndPath, final long fileSize, final long fileTime, final boolean fileExists) {
        this.fileNameAndPath = fileNameAndPath;
        this.fileSize = fileSize;
        this.fileTime = fileTime;
        this.fileExists = fileExists;
    }

    public static FileInfo getFileInfo(final String path) {
        final File file = new File(path);
        if (!file.exists()) {
            return new FileInfo(path, 0, 0, false);
        }
        return new FileInfo(path, file.isDirectory() ? 0 : file.length(), file.lastModified(), true);
    }

    /**
     * The info saved for {@code fileName} by {@link #writeToSettings}, or an empty one.
     */
    public static FileInfo readFromSettings(final SettingsStorage storage, final String fileName) {
        final String saved = storage.getValue(settingsKey(fileName)).getString().orNull();
        if (saved == null) {
            return new FileInfo(fileName, 0, 0, false);
        }
        final String[] parts = saved.split(SEPARATOR);
        return new FileInfo(fileName, Long.parseLong(parts[0]), Long.parseLong(parts[1]), true);
    }

    public void writeToSettings(final SettingsStorage storage, final String fileName) {
        storage.setValue(settingsKey(fileName), StorageValue.fromString(fileSize + SEPARATOR + fileTime));
    }

    private static StorageKey settingsKey(final String fileName) {
        return StorageKey.forSectionAndKey(SETTINGS_SECTION, fileName);
    }

    public static FileInfo load(final SotiDataBuffer buffer) throws IOException {
        final String name = buffer.readString();
        final long size = buffer.readLong();
        final long time = buffer.readLong();
        final boolean exists = buffer.readByte() != 0;
        return new FileInfo(name, size, time, exists);
    }

    public void store(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(fileNameAndPath);
        buffer.writeLong(fileSize);
        buffer.writeLong(fileTime);
        buffer.writeByte((byte) (fileExists ? 1 : 0));
    }

    public String getFileNameAndPath() {
        return fileNameAndPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public void clear() {
        fileSize = 0;
        fileTime = 0;
        fileExists = false;
    }

    /**
     * True when size and modification time are the same.
     */
    public boolean compare(final FileInfo other) {
        return other != null && fileSize == other.fileSize && fileTime == other.fileTime;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileInfo)) {
            return false;
        }
        final FileInfo other = (FileInfo) o;
        return fileNameAndPath == null ? other.fileNameAndPath == null : fileNameAndPath.equals(other.fileNameAndPath);
    }

    @Override
    public int hashCode() {
        return fileNameAndPath == null ? 0 : fileNameAndPath.hashCode();
    }

    @Override
    public String toString() {
        return String.format("FileInfo{%s, size=%d, time=%d, exists=%s}", fileNameAndPath, fileSize, fileTime,
                fileExists);
    }
}
