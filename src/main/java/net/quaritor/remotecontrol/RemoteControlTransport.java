package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The connection a remote-control session writes its frames to.
 */
public interface RemoteControlTransport {
    void sendBuffer(SotiDataBuffer buffer) throws IOException;

    void detach();
}
