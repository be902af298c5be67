package net.quaritor.ftp;

import java.io.File;

/**
 * Fetches a file that a script names by URL into a local file.
 */
public interface DownloadManager {
    /**
     * @return true when the whole file arrived in the destination.
     */
    boolean download(String url, File destination);
}
