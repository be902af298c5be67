package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.FolderInfo;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Listing of a device folder. Subtype 0 asks for all files and folders (answered as subtype 1);
 * subtype 2 asks for the files, merged with the files the message carries.
 */
public class CommDirectoryInfo extends CommMsgBase {
    public static final int TYPE = 12;

    private String directoryName;
    private int subType;
    private FolderInfo folder;

    public CommDirectoryInfo() {
        super(TYPE);
    }

    /**
     * A request for the listing of a device folder (subtype 0 or 2), carrying no files yet.
     */
    public CommDirectoryInfo(final String directoryName, final int subType) {
        super(TYPE);
        this.directoryName = directoryName;
        this.subType = subType;
        this.folder = new FolderInfo(directoryName);
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(final int subType) {
        this.subType = subType;
    }

    public FolderInfo getFolder() {
        return folder;
    }

    public void setFolder(final FolderInfo folder) {
        this.folder = folder;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(directoryName);
        buffer.writeInt(subType);
        folder.store(buffer);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        directoryName = buffer.readString();
        subType = buffer.readInt();
        folder = FolderInfo.load(buffer);
    }
}
