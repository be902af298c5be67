/*
 * Reminds the user of pending actions through an alarm whose delay shrinks each time it is
 * scheduled. scheduleNextCheck loads the delay from settings on first use, sets a one-shot
 * elapsed-realtime alarm for the nagger action, and then lowers the delay for the next round. When
 * the alarm arrives, onReceive shows the pending-action UI if actions remain, or resets the delay
 * when none do. It then schedules the next alarm and saves the already lowered delay.
 * scheduleSpeedCheck forces a short delay, and cancel drops the alarm this instance last
 * scheduled.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Periodically reminds the user about pending actions.
 */
public class Nagger extends BroadcastReceiver {

    /**
     * Intervals are in milliseconds to match AlarmManager and elapsedRealtime.
     */
    private static final int ONE_MINUTE = 60000;

    @VisibleForTesting
    static final String NAGGING_INTERVAL = "nagging_interval";

    @VisibleForTesting
    static final int INITIAL_INTERVAL = 15 * ONE_MINUTE; // 15 minutes

    @VisibleForTesting
    static final int DECREASE_INTERVAL = ONE_MINUTE;

    /**
     * decreaseInterval never goes below this 180,000 ms floor while the interval is above one
     * minute.
     */
    @VisibleForTesting
    static final int MINIMUM_INTERVAL = 3 * ONE_MINUTE;

    private static final String NAGGER_ACTION = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";
    private static final String POLICY_CHECK = "policy";

    /**
     * 10,000 ms is not above ONE_MINUTE, so after a speed check decreaseInterval sends the next
     * delay back to INITIAL_INTERVAL.
     */
    private static final int SPEED_INTERVAL = 10000;

    private final AlarmManager alarmManager;
    private final PendingActionManager pendingActionManager;
    private final Logger logger;
    private final Intent schedulingIntent;
    private final SettingsStorage settingsStorage;

    private PendingIntent pendingIntent;
    /**
     * Delay in ms for the next alarm; 0 means it has not yet been loaded from settings.
     */
    private int annoyInterval;

    @Inject
    public Nagger(final AlarmManager alarmManager,
           final PendingActionManager pendingActionManager,
           final Logger logger,
           final SettingsStorage settingsStorage) {

        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        Assert.notNull(alarmManager, "alarmManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");

        this.alarmManager = alarmManager;
        this.pendingActionManager = pendingActionManager;
        this.logger = logger;
        this.settingsStorage = settingsStorage;

        this.schedulingIntent = new Intent(NAGGER_ACTION);
    }

    /**
     * Falls back to INITIAL_INTERVAL when no integer is stored, and it also sets the field as a
     * side effect.
     */
    private int getAnnoyInterval() {
        StorageValue value = settingsStorage.getValue(new StorageKey(POLICY_CHECK, NAGGING_INTERVAL));
        annoyInterval = value.getInteger().or(INITIAL_INTERVAL);
        logger.debug("loaded interval: " + annoyInterval);
        return annoyInterval;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Runs before scheduling so that an interval reset for an empty queue applies to the very
        // next alarm.
        requestUserAction();

        logger.debug("[Nagger][onReceive]Scheduling next run for " + getClass().getName());
        scheduleNextCheck(context);

        logger.debug("[Nagger][onReceive]Saving interval: " + annoyInterval);
        // The saved value has already been lowered by scheduleNextCheck, so a later instance
        // resumes with the following round's delay.
        settingsStorage.setValue(new StorageKey(POLICY_CHECK, NAGGING_INTERVAL), StorageValue.fromInt(annoyInterval));
    }

    private void requestUserAction() {
        if (pendingActionManager.getPendingActions().isEmpty()) {
            logger.debug("[Nagger][requestUserAction]No actions pending.");

            // all actions have been processed so reset the interval
            annoyInterval = INITIAL_INTERVAL;
        } else {
            pendingActionManager.showActivityIfUiRequired();
        }
    }

    /**
     * Keeps track of the decreased waiting time period
     */
    @VisibleForTesting
    private void decreaseInterval() {
        // Starting from 15 minutes, each call removes one minute: 15, 14, ..., 3. It then stays at
        // 3, because 2 is clamped back up. A value of one minute or less, such as the 10-second
        // speed interval, resets to 15 minutes.
        if (annoyInterval > ONE_MINUTE) {
            annoyInterval = annoyInterval - DECREASE_INTERVAL;
            if (annoyInterval < MINIMUM_INTERVAL) {
                annoyInterval = MINIMUM_INTERVAL;
            }
        } else {
            annoyInterval = INITIAL_INTERVAL;
        }

    }

    public void scheduleNextCheck(final Context context) {
        if (annoyInterval == 0) {
            // the interval is not yet set
            // load it from settings if available
            annoyInterval = getAnnoyInterval();
        }
        logger.debug("[Nagger][scheduleNextCheck]Setting up a new reminding event in %d minutes", annoyInterval / ONE_MINUTE);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this action, so only the
        // newest reminder fires, and FLAG_ONE_SHOT lets it fire once.
        pendingIntent = PendingIntent.getBroadcast(context,
                0, schedulingIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME does not wake the device, so a reminder that falls due while the device
        // sleeps is delivered on the next wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + annoyInterval, pendingIntent);

        // Lowered only after scheduling, so this alarm uses the current delay and the next one is
        // shorter.
        decreaseInterval();
    }

    public void scheduleSpeedCheck(Context context) {
        annoyInterval = SPEED_INTERVAL;
        scheduleNextCheck(context);
        logger.debug("[Nagger] issued speed check for any pending messagebus");
    }

    /**
     * The receiver must be registered with this filter, whose action matches schedulingIntent, or
     * the alarms never reach onReceive.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NAGGER_ACTION);
        filter.addCategory("net.quaritor.mobicontrol");

        return filter;
    }

    /**
     * Only the alarm scheduled by this instance can be cancelled, and annoyInterval keeps its
     * current value.
     */
    public void cancel() {
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
        logger.debug("[Nagger] alarm cancelled");
    }
}
