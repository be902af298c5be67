package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A message of the server link. On the wire every message starts with a header of three ints:
 * the total length in bytes (header included), the message type and the flags; the body that
 * follows is written by {@link #storeBody} and read by {@link #loadBody} of the message class.
 * A message of this class itself has no body (a pulse).
 */
public class CommMsgBase {
    public static final int HEADER_SIZE = 12;

    public static final int TYPE_PULSE = 3;

    private static final int FLAG_RESPONSE = 1;
    private static final int FLAG_NOTIFY = 2;

    private int type;
    private int flags;

    public CommMsgBase() {
        this(TYPE_PULSE);
    }

    protected CommMsgBase(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isResponse() {
        return (flags & FLAG_RESPONSE) != 0;
    }

    public boolean isNotify() {
        return (flags & FLAG_NOTIFY) != 0;
    }

    /**
     * A request is a message that is neither a response nor a notify message; it expects an answer.
     */
    public boolean isRequest() {
        return !isResponse() && !isNotify();
    }

    public void setResponse() {
        flags |= FLAG_RESPONSE;
    }

    public void setNotify() {
        flags |= FLAG_NOTIFY;
    }

    /**
     * Writes header and body at the end of the buffer.
     */
    public void store(final SotiDataBuffer buffer) throws IOException {
        final int start = buffer.getLength();
        buffer.setPosition(start);
        buffer.writeInt(0);
        buffer.writeInt(type);
        buffer.writeInt(flags);
        storeBody(buffer);
        final int end = buffer.getLength();
        buffer.setPosition(start);
        buffer.writeInt(end - start);
        buffer.setPosition(end);
    }

    /**
     * Reads header and body from the buffer's current position.
     */
    public void load(final SotiDataBuffer buffer) throws IOException {
        buffer.readInt();
        type = buffer.readInt();
        flags = buffer.readInt();
        loadBody(buffer);
    }

    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
    }

    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
    }

    @Override
    public String toString() {
        return String.format("%s{type=%d, response=%s, notify=%s}", getClass().getSimpleName(), type, isResponse(),
                isNotify());
    }
}
