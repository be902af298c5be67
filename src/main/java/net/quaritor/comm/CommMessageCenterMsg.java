package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A text the server leaves for the device's user in the message center.
 */
public class CommMessageCenterMsg extends CommMsgBase {
    public static final int TYPE = 26;

    private String text;

    public CommMessageCenterMsg() {
        super(TYPE);
    }

    public CommMessageCenterMsg(final String text) {
        this();
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(text);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        text = buffer.readString();
    }

    @Override
    public String toString() {
        return String.format("CommMessageCenterMsg{text=%s, %s}", text, super.toString());
    }
}
