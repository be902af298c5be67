package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A script the server has the device run: its lines as one string.
 */
public class CommScriptMsg extends CommMsgBase {
    public static final int TYPE = 25;

    private String script;

    public CommScriptMsg() {
        super(TYPE);
    }

    public CommScriptMsg(final String script) {
        this();
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(script);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        script = buffer.readString();
    }

    @Override
    public String toString() {
        return String.format("CommScriptMsg{script=%s, %s}", script, super.toString());
    }
}
