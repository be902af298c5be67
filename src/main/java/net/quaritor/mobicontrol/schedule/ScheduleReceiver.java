package net.quaritor.mobicontrol.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Broadcast receiver that notifies its {@link ScheduleListener} when the associated {@link Schedule}
 * fires, and schedules the next occurrence if the schedule is still registered with the {@link Scheduler}.
 */
public class ScheduleReceiver extends BroadcastReceiver {
    private final Schedule schedule;
    private final ScheduleListener listener;
    private final Scheduler scheduler;
    private final Logger logger;

    /**
     * Creates new instance of {@link net.quaritor.mobicontrol.schedule.ScheduleReceiver} associated with {@code schedule}.<br>
     * See {@link net.quaritor.mobicontrol.schedule.Schedule#getId()}.
     *
     * @param schedule
     * @param listener
     * @param scheduler
     * @param logger
     */
    @Inject
    public ScheduleReceiver(Schedule schedule, ScheduleListener listener, Scheduler scheduler, Logger logger) {
    	
    	this.logger = logger;
    	
    	// A null argument is rejected here, at construction, instead of failing later in
    	// onReceive.
    	Assert.notNull(schedule, "schedule parameter can't be null.");
    	Assert.notNull(listener, "listener parameter can't be null.");
    	Assert.notNull(scheduler, "scheduler parameter can't be null.");
    	
    	this.scheduler = scheduler;
    	this.schedule = schedule;
    	this.listener = listener;
    }

    public ScheduleListener getListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// The listener runs before rescheduling, so a schedule removed from the scheduler during
    	// onSchedule is seen by the exists check below.
    	logger.debug("[Schedule][onReceive]:start [%s]", this.schedule.getId());
        listener.onSchedule();

        // Only a schedule still registered is re-armed; an unregistered one fires this last time
        // and then stops.
        if (scheduler.exists(schedule.getId())) {
        	scheduler.scheduleNext(schedule);
        }
        logger.debug("[Schedule][onReceive]:end [%s]", this.schedule.getId());
    }

}
