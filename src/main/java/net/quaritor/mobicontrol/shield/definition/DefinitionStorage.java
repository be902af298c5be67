/*
 * Keeps the definitions update schedule and the last successful update time in the "Shield"
 * settings section. The schedule key and id are passed to the base storage. When no schedule is
 * available, the default is a weekly interval anchored at Sunday midnight of the current week. The
 * update time is stored as a date and read back as epoch milliseconds.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class DefinitionStorage extends BaseScheduleStorage {
    @VisibleForTesting
    static final int DEFAULT_INTERVAL_DAYS = 7;
    @VisibleForTesting
    static final int DEFAULT_DAY = 7; //Sunday
    @VisibleForTesting
    static final StorageKey LAST_DEFINITIONS_UPDATE = StorageKey.forSectionAndKey("Shield", "LastDefUpdate");
    @VisibleForTesting
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "DefSched");
    @VisibleForTesting
    static final String SCHEDULE_ID = DefinitionStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public DefinitionStorage(SettingsStorage settingsStorage, Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        // ISO weeks run Monday to Sunday, so Sunday is the last day of the current week. On a
        // Wednesday this picks the coming Sunday at 00:00 local time, and on a Sunday it picks
        // that same day's midnight.
        DateMidnight sundayMidnight = DateTime.now().dayOfWeek().setCopy(DEFAULT_DAY).toDateMidnight();
        // Seven standard days come to 604,800,000 ms between runs.
        long period = Period.days(DEFAULT_INTERVAL_DAYS).toStandardDuration().getMillis();

        // Long.MAX_VALUE as the end gives the interval no practical end time.
        return new IntervalSchedule(SCHEDULE_ID, sundayMidnight.getMillis(), Long.MAX_VALUE, period, true);
    }

    @NotNull
    public Date getLastDefinitionsUpdateDate() {
        // An absent value falls back to 0, which gives the epoch date instead of null.
        long lastScanMillis = getSettingsStorage().getValue(LAST_DEFINITIONS_UPDATE).getLong().or(0L);
        return new Date(lastScanMillis);
    }

    public void updateLastDefinitionsUpdateDate(Date lastDefinitionsUpdateDate) {
        // A null argument is rejected here before anything is written.
        Assert.notNull(lastDefinitionsUpdateDate, "lastDefinitionsUpdateDate parameter can't be null.");

        getSettingsStorage().setValue(LAST_DEFINITIONS_UPDATE, StorageValue.fromDate(lastDefinitionsUpdateDate));
    }
}
