package net.quaritor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.FileInfo;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A folder and the files listed in it.
 */
public class FolderInfo {
    private final String folderName;
    private final List<FileInfo> files = new ArrayList<FileInfo>();

    public FolderInfo(final String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public void add(final FileInfo file) {
        files.add(file);
    }

    public void store(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(folderName);
        buffer.writeInt(files.size());
        for (final FileInfo file : files) {
            file.store(buffer);
        }
    }

    public static FolderInfo load(final SotiDataBuffer buffer) throws IOException {
        final FolderInfo folder = new FolderInfo(buffer.readString());
        final int count = buffer.readInt();
        for (int i = 0; i < count; i++) {
            folder.add(FileInfo.load(buffer));
        }
        return folder;
    }
}
