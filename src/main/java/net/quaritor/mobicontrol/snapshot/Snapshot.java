package net.quaritor.mobicontrol.snapshot;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The device snapshot the agent sends to the server in its device information.
 */
public interface Snapshot {
    /**
     * Collects the snapshot items anew.
     */
    void update();

    /**
     * Forgets the collected snapshot.
     *
     * @param partialOnly whether only the items of the partial snapshot are cleared
     */
    void clear(boolean partialOnly);

    /**
     * Writes the collected snapshot to the buffer.
     */
    void serialize(SotiDataBuffer buffer) throws IOException;
}
