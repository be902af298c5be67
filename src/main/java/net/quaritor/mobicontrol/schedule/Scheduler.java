package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.joda.time.DateTimeUtils;

/**
 * Keeps one {@link Schedule} per id and fires its {@link ScheduleListener} through an alarm. Each
 * schedule has its own broadcast action, received by a {@link ScheduleReceiver} registered here.
 */
@Singleton
public class Scheduler {
    private static final String ACTION_PREFIX = "net.quaritor.mobicontrol.schedule.ALARM.";

    private final Context context;
    private final AlarmManager alarmManager;
    private final Logger logger;
    private final Map<String, ScheduleReceiver> receivers = new HashMap<String, ScheduleReceiver>();

    @Inject
    public Scheduler(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.context = context;
        this.logger = logger;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Registers {@code schedule} with {@code listener} and sets its first alarm. A schedule
     * already kept under the same id is removed first.
     */
    public synchronized void add(final Schedule schedule, final ScheduleListener listener) {
        Assert.notNull(schedule, "schedule parameter can't be null.");
        Assert.notNull(listener, "listener parameter can't be null.");

        final String id = schedule.getId();
        if (exists(id)) {
            logger.debug("[Scheduler][add] Replacing schedule [%s]", id);
            remove(id);
        }

        final ScheduleReceiver receiver = new ScheduleReceiver(schedule, listener, this, logger);
        final IntentFilter filter = new IntentFilter(getAction(id));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(id, receiver);
        logger.debug("[Scheduler][add] Added schedule [%s]: %s", id, schedule);

        scheduleNext(schedule);
    }

    public synchronized boolean exists(final String id) {
        return receivers.containsKey(id);
    }

    /**
     * Cancels the alarm of the schedule kept under {@code id} and forgets it.
     */
    public synchronized void remove(final String id) {
        final ScheduleReceiver receiver = receivers.remove(id);
        if (receiver == null) {
            logger.debug("[Scheduler][remove] No schedule [%s]", id);
            return;
        }

        final PendingIntent operation = createOperation(id);
        alarmManager.cancel(operation);
        operation.cancel();
        context.unregisterReceiver(receiver);
        logger.debug("[Scheduler][remove] Removed schedule [%s]", id);
    }

    /**
     * Sets the alarm for the next fire time of {@code schedule}; a schedule with none left sets
     * no alarm.
     */
    public synchronized void scheduleNext(final Schedule schedule) {
        Assert.notNull(schedule, "schedule parameter can't be null.");

        final String id = schedule.getId();
        final long nextTime = schedule.getNextTime(DateTimeUtils.currentTimeMillis());
        if (nextTime == Schedule.NEVER) {
            logger.debug("[Scheduler][scheduleNext] Schedule [%s] has no next time", id);
            return;
        }

        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, createOperation(id));
        logger.debug("[Scheduler][scheduleNext] Schedule [%s] fires at %s", id, new Date(nextTime));
    }

    private PendingIntent createOperation(final String id) {
        final Intent intent = new Intent(getAction(id));
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String getAction(final String id) {
        return ACTION_PREFIX + id;
    }
}
