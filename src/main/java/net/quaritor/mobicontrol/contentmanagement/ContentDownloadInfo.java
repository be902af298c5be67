package net.quaritor.mobicontrol.contentmanagement;

/**
 * Progress of one content library file version being downloaded, counted in blocks.
 */
public class ContentDownloadInfo {
    /**
     * The block size the agent asks the server to use in a content sync.
     */
    private static final int BLOCK_SIZE = 100 * 1024;

    private final int fileId;
    private final int fileVersion;
    private final boolean userInitiated;
    private volatile long downloadedSize;
    private volatile long totalSize;
    private volatile ContentDownloadState downloadState = ContentDownloadState.Queued;

    public ContentDownloadInfo(final int fileId, final int fileVersion, final boolean userInitiated) {
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.userInitiated = userInitiated;
    }

    public static int getBlockSize() {
        return BLOCK_SIZE;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    /**
     * Whether the user asked for this file, where a bulk download did not.
     */
    public boolean isUserInitiated() {
        return userInitiated;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(final long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(final long totalSize) {
        this.totalSize = totalSize;
    }

    public ContentDownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(final ContentDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public String toString() {
        return String.format("ContentDownloadInfo{fileId=%d, version=%d, %d/%d, %s}", fileId, fileVersion, downloadedSize,
                totalSize, downloadState);
    }
}
