package net.quaritor.mobicontrol.util;

import java.io.IOException;

/**
 * Copies one file to a destination through the file system.
 */
public class FileCopier {
    private final String source;
    private final String destination;
    private final FileSystem fileSystem;

    public FileCopier(final String source, final String destination, final FileSystem fileSystem) {
        this.source = source;
        this.destination = destination;
        this.fileSystem = fileSystem;
    }

    public void copy() {
        try {
            fileSystem.copyFile(source, destination);
        } catch (IOException e) {
            throw new IllegalStateException(String.format("Cannot copy %s to %s", source, destination), e);
        }
    }
}
