package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.snapshot.Snapshot;

/**
 * Device information: the body is the device snapshot as one nested buffer. The agent writes its
 * current snapshot; a received message keeps the snapshot data it carried.
 */
public class CommDevInfoMsg extends CommMsgBase {
    public static final int TYPE = 5;

    private final Snapshot snapshot;
    private SotiDataBuffer snapshotData = new SotiDataBuffer();

    @Inject
    public CommDevInfoMsg(final Snapshot snapshot) {
        super(TYPE);
        this.snapshot = snapshot;
    }

    public SotiDataBuffer getSnapshotData() {
        return snapshotData;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        final SotiDataBuffer data = new SotiDataBuffer();
        snapshot.serialize(data);
        buffer.writeBuffer(data);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        snapshotData = buffer.readBuffer();
    }
}
