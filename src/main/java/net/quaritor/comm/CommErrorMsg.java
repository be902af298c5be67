package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Result or error code from the server ({@link ServerCode}).
 */
public class CommErrorMsg extends CommMsgBase {
    public static final int TYPE = 6;

    private int errorCode;

    public CommErrorMsg() {
        super(TYPE);
    }

    public CommErrorMsg(final int errorCode) {
        super(TYPE);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(errorCode);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        errorCode = buffer.readInt();
    }

    @Override
    public String toString() {
        return String.format("CommErrorMsg{errorCode=%d, %s}", errorCode, super.toString());
    }
}
