package net.quaritor.mobicontrol.util;

import java.io.File;

/**
 * File queries and operations on one path.
 */
public class FileOps {
    private final File file;

    public FileOps(final File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }
}
