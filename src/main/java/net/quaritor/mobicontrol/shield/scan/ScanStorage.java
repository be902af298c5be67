/*
 * Holds the malware-scan settings. The schedule-interval key and the schedule id are handed to
 * BaseScheduleStorage, which provides the settings storage. This class adds the default daily
 * schedule and the last-scan timestamp, which ScanManagerListener writes and ScanItem reads.
 */
package net.quaritor.mobicontrol.shield.scan;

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
import org.joda.time.Period;

public class ScanStorage extends BaseScheduleStorage {

    @VisibleForTesting
    static final StorageKey LAST_SCAN = StorageKey.forSectionAndKey("Shield", "LastScan");
    @VisibleForTesting
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "ScanSched");
    @VisibleForTesting
    static final String SCHEDULE_ID =  ScanStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public ScanStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @NotNull
    @Override
    protected Schedule createDefaultSchedule() {
        // The default schedule starts at today's midnight and repeats every 86,400,000 ms, which
        // is one day. Its end is Long.MAX_VALUE, so it has no practical end.
        final DateMidnight now = DateMidnight.now();
        final long interval = Period.days(1).toStandardDuration().getMillis();
        return new IntervalSchedule(SCHEDULE_ID, now.getMillis(), Long.MAX_VALUE, interval, true);
    }

    @NotNull
    public Date getLastScanDate() {
        // A missing key falls back to 0, so a device that has never finished a scan gets the epoch
        // instead of null, keeping the NotNull contract.
        final long lastUpdate = getSettingsStorage().getValue(LAST_SCAN).getLong().or(0l);
        return new Date(lastUpdate);
    }

    public void updateLastScanDate(final Date date) {
        // A null date is rejected through Assert instead of being stored.
        Assert.notNull(date, "lastScanDate parameter can't be null.");
        getSettingsStorage().setValue(LAST_SCAN, StorageValue.fromDate(date));
    }
}
