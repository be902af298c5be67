package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Start (status 1) or end (status 2) of a content library sync. The start carries the number and
 * total size of the files; the device answers with the block size it wants.
 */
public class CommContentSyncMsg extends CommMsgBase {
    public static final int TYPE = 20;

    private int syncStatus;
    private int fileCount;
    private long totalSize;
    private int blockSize;

    public CommContentSyncMsg() {
        super(TYPE);
    }

    public CommContentSyncMsg(final int syncStatus, final int fileCount, final long totalSize) {
        super(TYPE);
        this.syncStatus = syncStatus;
        this.fileCount = fileCount;
        this.totalSize = totalSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setBlockSize(final int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(syncStatus);
        buffer.writeInt(fileCount);
        buffer.writeLong(totalSize);
        buffer.writeInt(blockSize);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        syncStatus = buffer.readInt();
        fileCount = buffer.readInt();
        totalSize = buffer.readLong();
        blockSize = buffer.readInt();
    }

    @Override
    public String toString() {
        return String.format("CommContentSyncMsg{status=%d, files=%d, size=%d, blockSize=%d, %s}", syncStatus, fileCount,
                totalSize, blockSize, super.toString());
    }
}
