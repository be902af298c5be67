package net.quaritor.remotecontrol;

import java.io.IOException;
import java.util.Arrays;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A remote-control frame on the server link. It is told from the other messages by its first four
 * bytes, the marker "PCM" and a zero byte; a big-endian int with the payload size follows, then the
 * payload. Such frames are not decoded as messages but go to the remote-control handler as they are.
 */
public class PocketCommMsg extends CommMsgBase {
    public static final int TYPE = 100;
    public static final int HEADER_SIZE = 8;
    private static final byte[] MARKER = {'P', 'C', 'M', 0};

    private final byte[] payload;

    public PocketCommMsg(final byte[] payload) {
        super(TYPE);
        this.payload = payload;
    }

    /**
     * Reads the frame the buffer holds from its start.
     */
    public static PocketCommMsg fromBuffer(final SotiDataBuffer buffer) throws IOException {
        final int size = getMsgSize(buffer.getArray(), 0, buffer.getLength());
        if (size <= 0) {
            throw new IOException("not a remote-control frame");
        }
        return new PocketCommMsg(Arrays.copyOfRange(buffer.getArray(), HEADER_SIZE, size));
    }

    /**
     * The size of the remote-control frame in bytes, header included, when the bytes start with a
     * complete one; 0 otherwise.
     */
    public static int getMsgSize(final byte[] bytes, final int offset, final int length) {
        if (bytes == null || length < HEADER_SIZE) {
            return 0;
        }
        for (int i = 0; i < MARKER.length; i++) {
            if (bytes[offset + i] != MARKER[i]) {
                return 0;
            }
        }
        final int payloadSize = ((bytes[offset + 4] & 0xff) << 24) | ((bytes[offset + 5] & 0xff) << 16)
                | ((bytes[offset + 6] & 0xff) << 8) | (bytes[offset + 7] & 0xff);
        final int size = HEADER_SIZE + payloadSize;
        return payloadSize >= 0 && size <= length ? size : 0;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Writes the frame: marker, payload size and payload, without the message header.
     */
    @Override
    public void store(final SotiDataBuffer buffer) throws IOException {
        buffer.setPosition(buffer.getLength());
        buffer.write(MARKER, 0, MARKER.length);
        buffer.writeInt(payload.length);
        buffer.write(payload, 0, payload.length);
    }

    @Override
    public String toString() {
        return String.format("PocketCommMsg{size=%d}", payload.length);
    }
}
