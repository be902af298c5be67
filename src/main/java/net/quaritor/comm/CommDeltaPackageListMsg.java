package net.quaritor.comm;

import java.io.IOException;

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
