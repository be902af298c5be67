package net.quaritor.mobicontrol.ui.views;

import java.util.Date;

public class MessageEntryItem {
    private final String text;
    private final Date date;
    private final boolean read;
    private final int timeout;
    private final int type;
    private String id;

    public MessageEntryItem(final String text, final Date date, final boolean read, final int timeout, final int type) {
        this.text = text;
        this.date = date;
        this.read = read;
        this.timeout = timeout;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }
}
