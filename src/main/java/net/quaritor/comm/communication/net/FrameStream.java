package net.quaritor.comm.communication.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.remotecontrol.PocketCommMsg;

/**
 * Cuts the byte stream of the server link into frames and writes frames to it. A message frame
 * starts with its total length (see {@link CommMsgBase#store}); a remote-control frame with its
 * marker and payload size (see {@link PocketCommMsg}).
 */
public final class FrameStream {
    /**
     * The largest frame accepted; a length beyond it means the stream is out of step.
     */
    public static final int MAX_FRAME_SIZE = 16 * 1024 * 1024;

    private FrameStream() {
    }

    /**
     * Reads one whole frame, header included; the returned buffer is rewound.
     *
     * @throws java.io.EOFException when the stream ends
     * @throws IOException          when the header gives an impossible length
     */
    public static SotiDataBuffer readFrame(final InputStream stream) throws IOException {
        final DataInputStream input = new DataInputStream(stream);
        final byte[] head = new byte[PocketCommMsg.HEADER_SIZE];
        input.readFully(head, 0, 4);
        final int size;
        final int first = readInt(head, 0);
        if (isPocketMarker(head)) {
            input.readFully(head, 4, 4);
            size = PocketCommMsg.HEADER_SIZE + readInt(head, 4);
        } else {
            size = first;
        }
        if (size < 4 || size > MAX_FRAME_SIZE || (!isPocketMarker(head) && size < CommMsgBase.HEADER_SIZE)) {
            throw new IOException(String.format("frame length %d out of range", size));
        }
        final byte[] frame = new byte[size];
        final int headLength = isPocketMarker(head) ? PocketCommMsg.HEADER_SIZE : 4;
        System.arraycopy(head, 0, frame, 0, headLength);
        input.readFully(frame, headLength, size - headLength);
        final SotiDataBuffer buffer = new SotiDataBuffer();
        buffer.write(frame, 0, size);
        buffer.rewind();
        return buffer;
    }

    /**
     * Writes the buffer's bytes as they are and flushes.
     */
    public static void writeFrame(final OutputStream stream, final SotiDataBuffer buffer) throws IOException {
        stream.write(buffer.getArray(), 0, buffer.getLength());
        stream.flush();
    }

    private static boolean isPocketMarker(final byte[] head) {
        return head[0] == 'P' && head[1] == 'C' && head[2] == 'M' && head[3] == 0;
    }

    private static int readInt(final byte[] bytes, final int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
