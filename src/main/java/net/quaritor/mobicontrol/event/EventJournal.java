package net.quaritor.mobicontrol.event;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The device's event log that the agent's screen lists. Entries are kept in a file of the app, one
 * line each (time in milliseconds, type, text), so they outlive a restart of the agent.
 */
@Singleton
public class EventJournal {
    private static final String FILE_NAME = "event_journal";
    private static final String SEPARATOR = "\t";

    private final File file;
    private final Logger logger;
    private final List<EventMessage> events = new ArrayList<EventMessage>();
    private final List<OnJournalChangeListener> listeners = new CopyOnWriteArrayList<OnJournalChangeListener>();

    @Inject
    public EventJournal(final Context context, final Logger logger) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
        this.logger = logger;
        load();
    }

    public void infoEvent(final String message) {
        addEvent(EventMessage.INFO, message);
    }

    public void warningEvent(final String message) {
        addEvent(EventMessage.WARNING, message);
    }

    public void errorEvent(final String message) {
        addEvent(EventMessage.ERROR, message);
    }

    /**
     * The entries, oldest first.
     */
    public synchronized Collection<EventMessage> getAll() {
        return new ArrayList<EventMessage>(events);
    }

    public void addListener(final OnJournalChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final OnJournalChangeListener listener) {
        listeners.remove(listener);
    }

    private void addEvent(final int type, final String message) {
        final EventMessage event = new EventMessage(new Date(), type, message);
        synchronized (this) {
            events.add(event);
            append(event);
        }
        for (final OnJournalChangeListener listener : listeners) {
            listener.journalChanged();
        }
    }

    private void append(final EventMessage event) {
        final String text = event.getMessage() == null ? "" : event.getMessage().replace('\n', ' ');
        try {
            final Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            try {
                writer.write(event.getDate().getTime() + SEPARATOR + event.getType() + SEPARATOR + text + "\n");
            } finally {
                writer.close();
            }
        } catch (final IOException e) {
            logger.error("[EventJournal][append] could not save event", e);
        }
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String[] parts = line.split(SEPARATOR, 3);
                    if (parts.length == 3) {
                        events.add(new EventMessage(new Date(Long.parseLong(parts[0])), Integer.parseInt(parts[1]),
                                parts[2]));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (final IOException e) {
            logger.error("[EventJournal][load] could not read events", e);
        }
    }
}
