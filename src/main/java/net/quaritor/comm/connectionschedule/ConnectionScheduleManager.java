package net.quaritor.comm.connectionschedule;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Calendar;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * When the agent keeps its connection: always (persistent mode, the default), only inside a daily
 * window (schedule mode), or only when the user asks (manual mode). The mode is setting
 * Comm/ConnectionMode (0 persistent, 1 schedule, 2 manual); the window is Comm/Schedule as
 * "HH:MM-HH:MM" in local time, a window whose end is before its start runs over midnight; it is
 * read from the settings each time the agent asks whether it is inside the window.
 */
@Singleton
public class ConnectionScheduleManager {
    private static final StorageKey CONNECTION_MODE = StorageKey.forSectionAndKey("Comm", "ConnectionMode");
    private static final StorageKey SCHEDULE = StorageKey.forSectionAndKey("Comm", "Schedule");
    private static final int PERSISTENT_MODE = 0;
    private static final int SCHEDULE_MODE = 1;
    private static final int MANUAL_MODE = 2;
    private static final int NO_WINDOW = -1;

    private final SettingsStorage storage;
    private final Logger logger;
    private int windowStart = NO_WINDOW;
    private int windowEnd = NO_WINDOW;

    @Inject
    public ConnectionScheduleManager(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    public boolean isPersistentModeEnabled() {
        return getMode() == PERSISTENT_MODE;
    }

    public boolean isScheduleModeEnabled() {
        return getMode() == SCHEDULE_MODE;
    }

    public boolean isInManualMode() {
        return getMode() == MANUAL_MODE;
    }

    public synchronized void reloadSchedule() {
        windowStart = NO_WINDOW;
        windowEnd = NO_WINDOW;
        final String schedule = storage.getValue(SCHEDULE).getString().or("");
        final String[] bounds = schedule.split("-");
        if (bounds.length == 2) {
            windowStart = toMinuteOfDay(bounds[0]);
            windowEnd = toMinuteOfDay(bounds[1]);
        }
        if (windowStart == NO_WINDOW || windowEnd == NO_WINDOW) {
            windowStart = NO_WINDOW;
            windowEnd = NO_WINDOW;
            if (schedule.length() > 0) {
                logger.warn("[ConnectionScheduleManager][reloadSchedule] schedule [%s] is not HH:MM-HH:MM", schedule);
            }
        }
    }

    public synchronized boolean isInsideSchedule() {
        reloadSchedule();
        if (windowStart == NO_WINDOW) {
            return false;
        }
        final Calendar now = Calendar.getInstance();
        final int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return windowStart <= windowEnd
                ? minute >= windowStart && minute < windowEnd
                : minute >= windowStart || minute < windowEnd;
    }

    private int getMode() {
        return storage.getValue(CONNECTION_MODE).getInteger().or(PERSISTENT_MODE);
    }

    private static int toMinuteOfDay(final String time) {
        final String[] parts = time.trim().split(":");
        try {
            if (parts.length == 2) {
                final int hours = Integer.parseInt(parts[0]);
                final int minutes = Integer.parseInt(parts[1]);
                if (hours >= 0 && hours < 24 && minutes >= 0 && minutes < 60) {
                    return hours * 60 + minutes;
                }
            }
        } catch (NumberFormatException e) {
            return NO_WINDOW;
        }
        return NO_WINDOW;
    }
}
