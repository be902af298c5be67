/*
 * Keeps the quarantine clearing schedule settings and the last clear time in the "Shield" settings
 * section. The schedule key and id are passed to the base storage. When no schedule is available,
 * the default is a NullSchedule instead of a timed interval.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class QuarantineStorage extends BaseScheduleStorage {
    @VisibleForTesting
    static final StorageKey LAST_QUARANTINE_UPDATE = StorageKey.forSectionAndKey("Shield", "LastQuarClr");
    /**
     * The base storage receives this key, together with SCHEDULE_ID, in the constructor.
     */
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "QuarClrSched");
    static final String SCHEDULE_ID = QuarantineStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public QuarantineStorage(SettingsStorage settingsStorage, Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        // Unlike definitions, which default to a weekly schedule, quarantine clearing gets a
        // NullSchedule by default.
        return new NullSchedule(SCHEDULE_ID);
    }

    @NotNull
    public Date getLastQuarantineClearDate() {
        // Falls back to 0 when no clear has been recorded, which gives the epoch date.
        long lastScanMillis = getSettingsStorage().getValue(LAST_QUARANTINE_UPDATE).getLong().or(0L);
        return new Date(lastScanMillis);
    }

    public void updateLastQuarantineClearDate(Date lastQuarantineClear) {
        // A null date is rejected before the setting is written.
        Assert.notNull(lastQuarantineClear, "lastQuarantineClear parameter can't be null.");

        getSettingsStorage().setValue(LAST_QUARANTINE_UPDATE, StorageValue.fromDate(lastQuarantineClear));
    }
}
