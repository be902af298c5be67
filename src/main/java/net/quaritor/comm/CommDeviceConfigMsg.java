package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Device configuration from the server: one string of "key=value" lines (values may be quoted with
 * '"').
 */
public class CommDeviceConfigMsg extends CommMsgBase {
    public static final int TYPE = 23;

    private String config;

    public CommDeviceConfigMsg() {
        super(TYPE);
    }

    public CommDeviceConfigMsg(final String config) {
        super(TYPE);
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(config);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        config = buffer.readString();
    }

    @Override
    public String toString() {
        return String.format("CommDeviceConfigMsg{config=%s, %s}", config, super.toString());
    }
}
