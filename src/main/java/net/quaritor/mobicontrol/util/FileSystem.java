package net.quaritor.mobicontrol.util;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * File-system operations of the agent: copies, deletion, ownership and modes.
 */
public class FileSystem {
    private static final String OWNER_GROUP_SEPARATOR = ".";

    private final Logger logger;

    @Inject
    public FileSystem(final Logger logger) {
        this.logger = logger;
    }

    public void deleteFolder(final File folder) {
        final File[] children = folder.listFiles();
        if (children != null) {
            for (final File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        if (!folder.delete() && folder.exists()) {
            logger.warn("[FileSystem][deleteFolder] cannot delete %s", folder);
        }
    }

    public void copyFile(final String source, final String destination) throws IOException {
        final File target = new File(destination);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        IOUtils.copyFile(new File(source), target);
    }

    public void copyFolder(final File source, final File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists() && !destination.mkdirs()) {
                throw new IOException("Cannot create folder " + destination);
            }
            final String[] children = source.list();
            if (children != null) {
                for (final String child : children) {
                    copyFolder(new File(source, child), new File(destination, child));
                }
            }
        } else {
            IOUtils.copyFile(source, destination);
        }
    }

    public boolean grantOwnership(final String path, final int uid, final int gid) {
        try {
            Os.chown(path, uid, gid);
            return true;
        } catch (ErrnoException e) {
            logger.error("[FileSystem][grantOwnership] cannot change owner of %s: %s", path, e);
            return false;
        }
    }

    /**
     * @param owner "uid.gid", for example "10123.10123"
     */
    public boolean grantOwnership(final File file, final String owner) {
        final String[] ids = owner.split("\\" + OWNER_GROUP_SEPARATOR);
        final int uid = Integer.parseInt(ids[0]);
        return grantOwnership(file.getPath(), uid, ids.length > 1 ? Integer.parseInt(ids[1]) : uid);
    }

    public boolean grantPermissions(final File file, final FileRight right) {
        try {
            Files.setPosixFilePermissions(file.toPath(), right.getPermissions());
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            logger.error("[FileSystem][grantPermissions] cannot set %s on %s: %s", right, file, e);
            return false;
        }
    }

    /**
     * Lets every user read the file, as the package installer must.
     */
    public boolean grantReadAccess(final String path) throws IOException {
        if (!new File(path).setReadable(true, false)) {
            throw new IOException(String.format("cannot make %s readable", path));
        }
        return true;
    }

    public FileOps getFileOps(final String path) {
        return new FileOps(new File(path));
    }

    public File createTempFile(final String folder) throws IOException {
        final File directory = new File(folder);
        directory.mkdirs();
        return File.createTempFile("mc_", ".tmp", directory);
    }

    public byte[] readFile(final String path) throws IOException {
        final FileInputStream input = new FileInputStream(path);
        try {
            final byte[] content = new byte[(int) new File(path).length()];
            int offset = 0;
            int read;
            while (offset < content.length && (read = input.read(content, offset, content.length - offset)) != -1) {
                offset += read;
            }
            return content;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
