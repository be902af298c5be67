/*
 * Base for a schedule kept as an interval string in settings storage. getSchedule reads the string
 * under the configured key and parses it together with the schedule id, falling back to the
 * subclass default when nothing is stored. Subclasses reach the same storage through
 * getSettingsStorage.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public abstract class BaseScheduleStorage {

    private final Logger logger;

    private final String scheduleId;

    private final SettingsStorage settingsStorage;

    private final StorageKey scheduleIntervalKey;

    protected BaseScheduleStorage(final StorageKey scheduleIntervalKey,
                                  final String scheduleId,
                                  final SettingsStorage settingsStorage,
                                  final Logger logger) {
        // Key and id are checked up front because getSchedule uses both on every call; storage and
        // logger are not checked.
        Assert.notNull(scheduleIntervalKey, "scheduleIntervalKey parameter can't be null.");
        Assert.hasLength(scheduleId, "scheduleId parameter can't be null or empty.");

        this.scheduleIntervalKey = scheduleIntervalKey;
        this.scheduleId = scheduleId;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Retrieves current schedule instance from settings persistance layer.
     *
     * @return current schedule
     */
    public Schedule getSchedule() {
        logger.debug("[%s][getUpdateSchedule] - begin", getClass().getCanonicalName());

        // An absent stored value comes back as null here, which selects the default schedule
        // below.
        final String scheduleString = settingsStorage.getValue(scheduleIntervalKey).getString().orNull();

        logger.debug("[%s][getUpdateSchedule] - scheduleString: %s", getClass().getCanonicalName(),
                scheduleString);

        final Schedule schedule;

        if (scheduleString == null) {
            schedule = createDefaultSchedule();
        } else {
            // IntervalSchedule interprets the stored string and also receives the id this storage
            // was created with.
            schedule = IntervalSchedule.fromString(scheduleId, scheduleString);
        }

        logger.debug("[%s][getUpdateSchedule] - end - %s", getClass().getCanonicalName(),
                schedule);

        return schedule;
    }

    @NotNull
    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Called on each read while no value is stored; its result is not written back, so later reads
     * keep producing a default until something stores a value.
     */
    @NotNull
    protected abstract Schedule createDefaultSchedule();

}
