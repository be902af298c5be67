package net.quaritor.comm.deploymentserver;

import android.os.Bundle;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Bus messages asking the server link to send something to the deployment server.
 */
public final class DsMessages {
    public static final String EVENT_LOG_DESTINATION = "net.quaritor.comm.deploymentserver.EVENT_LOG";
    public static final String TEXT = "text";
    public static final String EVENT = "event";
    public static final String LEVEL = "level";

    private DsMessages() {
    }

    /**
     * An entry for the server's event log, at warning level.
     */
    public static Message forEventLogMessage(final String text, final McEvent event) {
        return forEventLogMessage(text, event, LogLevel.WARNING);
    }

    public static Message forEventLogMessage(final String text, final McEvent event, final LogLevel level) {
        final Bundle extras = new Bundle();
        extras.putString(TEXT, text);
        extras.putString(EVENT, event.name());
        extras.putString(LEVEL, level.name());
        return new Message(EVENT_LOG_DESTINATION, null, extras);
    }
}
