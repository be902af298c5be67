package net.quaritor.comm.communication.processing;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Sends a pulse to the server when nothing came from it for the pulse interval (setting
 * Comm/PulseInterval in seconds, 60 when absent), so both ends know the link is alive. Every
 * received message starts the interval again.
 */
@Singleton
public class PulseMessageTimer {
    private static final StorageKey PULSE_INTERVAL = StorageKey.forSectionAndKey("Comm", "PulseInterval");
    private static final int DEFAULT_PULSE_INTERVAL_SECONDS = 60;

    private final OutgoingConnection connection;
    private final SettingsStorage storage;
    private final Logger logger;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "PulseMessageTimer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private ScheduledFuture<?> pending;

    @Inject
    public PulseMessageTimer(final OutgoingConnection connection, final SettingsStorage storage, final Logger logger) {
        this.connection = connection;
        this.storage = storage;
        this.logger = logger;
    }

    public synchronized void resetTimer() {
        cancel();
        final long interval = storage.getValue(PULSE_INTERVAL).getInteger().or(DEFAULT_PULSE_INTERVAL_SECONDS);
        pending = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendPulse();
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    private void sendPulse() {
        try {
            logger.debug("[PulseMessageTimer][sendPulse] idle, sending pulse");
            connection.sendMessage(new CommMsgBase());
        } catch (IOException e) {
            logger.error("[PulseMessageTimer][sendPulse] pulse failed", e);
        }
    }
}
