package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * An event the device reports to the server's event log: the device id, the kind of event and
 * its text.
 */
public class CommNotifyMsg extends CommMsgBase {
    public static final int TYPE = 7;

    private final Logger logger;
    private String text;
    private String deviceId;
    private McEvent event;

    /**
     * An empty message for the server side to load.
     */
    public CommNotifyMsg() {
        this(null, null, null, null);
    }

    public CommNotifyMsg(final Logger logger, final String text, final String deviceId, final McEvent event) {
        super(TYPE);
        this.logger = logger;
        this.text = text;
        this.deviceId = deviceId;
        this.event = event;
        setNotify();
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        logger.debug("[CommNotifyMsg][storeBody] event[%s] text[%s]", event, text);
        buffer.writeString(deviceId);
        buffer.writeInt(event.getCode());
        buffer.writeString(text);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        deviceId = buffer.readString();
        final int code = buffer.readInt();
        for (final McEvent candidate : McEvent.values()) {
            if (candidate.getCode() == code) {
                event = candidate;
            }
        }
        text = buffer.readString();
    }

    public String getText() {
        return text;
    }

    public McEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return String.format("CommNotifyMsg{event=%s, text=%s, %s}", event, text, super.toString());
    }
}
