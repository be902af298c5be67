package net.quaritor.mobicontrol.event;

import java.text.DateFormat;
import java.util.Date;

/**
 * One entry of the event journal: when it happened, its type (0 info, 1 warning, 2 error) and its
 * text.
 */
public class EventMessage {
    public static final int INFO = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final Date date;
    private final int type;
    private final String message;

    public EventMessage(final Date date, final int type, final String message) {
        this.date = date;
        this.type = type;
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The time of day of the entry, formatted for the default locale.
     */
    public String getTime() {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
