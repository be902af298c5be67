package net.quaritor.comm;

import java.io.IOException;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The packages the server holds for the device. The master list is a buffer of strings: one
 * leading entry, then one key-value string per package.
 */
public class CommDeltaPackageListMsg extends CommMsgBase {
    public static final int TYPE = 24;

    private int packagesCount;
    private SotiDataBuffer masterList = new SotiDataBuffer();

    public CommDeltaPackageListMsg() {
        super(TYPE);
    }

    /**
     * A list of the given packages, each in its key-value text form, after an empty leading entry.
     */
    public CommDeltaPackageListMsg(final List<String> packages) throws IOException {
        this();
        masterList.writeString("");
        for (final String entry : packages) {
            masterList.writeString(entry);
        }
        packagesCount = packages.size();
    }

    public int getPackagesCount() {
        return packagesCount;
    }

    public SotiDataBuffer getMasterList() {
        return masterList;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(packagesCount);
        buffer.writeBuffer(masterList);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        packagesCount = buffer.readInt();
        masterList = buffer.readBuffer();
    }
}
