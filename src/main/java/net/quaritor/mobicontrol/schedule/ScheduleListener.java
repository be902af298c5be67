package net.quaritor.mobicontrol.schedule;

/**
 * Work run each time a {@link Schedule} added to the {@link Scheduler} fires.
 */
public interface ScheduleListener {

    void onSchedule();
}
