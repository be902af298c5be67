package net.quaritor;

import java.io.File;

import net.quaritor.comm.FileInfo;

/**
 * Folder listings for the server. Sub-folders are listed by their path with a trailing separator.
 */
public final class SotiFileSystem {
    private SotiFileSystem() {
    }

    public static FolderInfo getAllFilesAndFoldersInDirectory(final String path) {
        return list(path, true);
    }

    public static FolderInfo getAllFilesInDirectory(final String path) {
        return list(path, false);
    }

    private static FolderInfo list(final String path, final boolean withFolders) {
        final FolderInfo folder = new FolderInfo(path);
        final File[] entries = new File(path).listFiles();
        if (entries != null) {
            for (final File entry : entries) {
                if (entry.isDirectory()) {
                    if (withFolders) {
                        folder.add(FileInfo.getFileInfo(entry.getPath() + File.separator));
                    }
                } else {
                    folder.add(FileInfo.getFileInfo(entry.getPath()));
                }
            }
        }
        return folder;
    }
}
