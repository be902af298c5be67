package net.quaritor.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Information on one device file: the server asks for it (for read) or announces it, with flags
 * saying what the device should do and report.
 */
public class CommFileInfoMsg extends CommMsgBase {
    public static final int TYPE = 10;

    private String fullFileName;
    private boolean forRead;
    private List<ServerFlag> flags = new ArrayList<ServerFlag>();
    private FileInfo fileInfo;
    private long availableSpace;

    public CommFileInfoMsg() {
        super(TYPE);
    }

    public String getFullFileName() {
        return fullFileName;
    }

    public boolean isForRead() {
        return forRead;
    }

    /**
     * The flags of the message; changes to the list change the message.
     */
    public List<ServerFlag> getFlags() {
        return flags;
    }

    public void addFlag(final ServerFlag flag) {
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Replaces the file info by that of the file at {@code path}.
     */
    public void setFileInfo(final String path) {
        fileInfo = FileInfo.getFileInfo(path);
    }

    public void setAvailableSpace(final long availableSpace) {
        this.availableSpace = availableSpace;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(fullFileName);
        buffer.writeByte((byte) (forRead ? 1 : 0));
        buffer.writeInt(ServerFlag.toBits(flags));
        fileInfo.store(buffer);
        buffer.writeLong(availableSpace);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        fullFileName = buffer.readString();
        forRead = buffer.readByte() != 0;
        flags = ServerFlag.fromBits(buffer.readInt());
        fileInfo = FileInfo.load(buffer);
        availableSpace = buffer.readLong();
    }

    @Override
    public String toString() {
        return String.format("CommFileInfoMsg{file=%s, forRead=%s, flags=%s, %s}", fullFileName, forRead, flags,
                super.toString());
    }
}
