package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * One block of a file transfer. The offset is the block index; a status of 200 marks the last
 * block, 5 a failure. A content block belongs to a content library item (file id and version).
 */
public class CommFileBlockMsg extends CommMsgBase {
    public static final int TYPE = 11;

    private int status;
    private int flags;
    private int offset;
    private int blockCount;
    private int fileId;
    private int fileVersion;
    private boolean contentBlock;
    private String realFileName;
    private SotiDataBuffer buffer = new SotiDataBuffer();

    public CommFileBlockMsg() {
        super(TYPE);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getFlags() {
        return flags;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    /**
     * Number of blocks of the whole transfer.
     */
    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(final int blockCount) {
        this.blockCount = blockCount;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public boolean isContentBlockMessage() {
        return contentBlock;
    }

    public void setContentBlock(final int fileId, final int fileVersion) {
        this.contentBlock = true;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public void setRealFileName(final String realFileName) {
        this.realFileName = realFileName;
    }

    public SotiDataBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(final SotiDataBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    protected void storeBody(final SotiDataBuffer out) throws IOException {
        out.writeInt(status);
        out.writeInt(flags);
        out.writeInt(offset);
        out.writeInt(blockCount);
        out.writeByte((byte) (contentBlock ? 1 : 0));
        out.writeInt(fileId);
        out.writeInt(fileVersion);
        out.writeString(realFileName);
        out.writeBuffer(buffer);
    }

    @Override
    protected void loadBody(final SotiDataBuffer in) throws IOException {
        status = in.readInt();
        flags = in.readInt();
        offset = in.readInt();
        blockCount = in.readInt();
        contentBlock = in.readByte() != 0;
        fileId = in.readInt();
        fileVersion = in.readInt();
        realFileName = in.readString();
        buffer = in.readBuffer();
    }

    @Override
    public String toString() {
        return String.format("CommFileBlockMsg{file=%s, offset=%d, status=%d, %s}", realFileName, offset, status,
                super.toString());
    }
}
