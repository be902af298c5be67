package net.quaritor.mobicontrol.outofcontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Out-of-contact policy: when the agent has not been in contact for the policy's interval (in
 * minutes, section "OutOfContact"), the alarm runs the policy's script file from the script folder.
 * Applying the policy, or starting the agent, starts the interval again; without an interval or a
 * script file there is no alarm.
 */
@SubscribeTo(destinations = {Messages.Destinations.LIFECYCLE_POST_STARTUP, Messages.Destinations.AGENT_WIPE})
public class OutOfContactPolicyProcessor implements FeatureProcessor, MessageListener {
    public static final String SECTION = "OutOfContact";
    public static final StorageKey INTERVAL_KEY = new StorageKey(SECTION, "Interval");
    public static final StorageKey SCRIPT_FILE_KEY = new StorageKey(SECTION, "ScriptFile");
    static final String ACTION_ALARM = "net.quaritor.mobicontrol.outofcontact.ALARM";
    private static final long MINUTE = 60 * 1000L;

    private final Context context;
    private final AlarmManager alarmManager;
    private final SettingsStorage settingsStorage;
    private final OutOfContactAlarmReceiver alarmReceiver;
    private final Logger logger;
    private PendingIntent alarmIntent;
    private boolean receiverRegistered;

    @Inject
    public OutOfContactPolicyProcessor(final Context context,
                                       final AlarmManager alarmManager,
                                       final SettingsStorage settingsStorage,
                                       @ScriptFile final ScriptFileExecutor scriptFileExecutor,
                                       final Logger logger) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
        alarmReceiver = new OutOfContactAlarmReceiver(scriptFileExecutor, logger);
    }

    @Override
    public synchronized void apply() {
        cancelAlarm();
        final int interval = settingsStorage.getValue(INTERVAL_KEY).getInteger().or(0);
        final String scriptFileName = settingsStorage.getValue(SCRIPT_FILE_KEY).getString().orNull();
        if (interval <= 0 || TextUtils.isEmpty(scriptFileName)) {
            logger.debug("[OutOfContactPolicyProcessor][apply] no out-of-contact policy");
            return;
        }

        if (!receiverRegistered) {
            context.registerReceiver(alarmReceiver, new IntentFilter(ACTION_ALARM), Context.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        final Intent intent = new Intent(ACTION_ALARM)
                .setPackage(context.getPackageName())
                .putExtra(OutOfContactAlarmReceiver.EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME, scriptFileName);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * MINUTE, alarmIntent);
        logger.info("[OutOfContactPolicyProcessor][apply] script %s runs after %d minutes out of contact",
                scriptFileName, interval);
    }

    @Override
    public synchronized void wipe() {
        cancelAlarm();
        if (receiverRegistered) {
            context.unregisterReceiver(alarmReceiver);
            receiverRegistered = false;
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    @Override
    public void receive(final Message message) {
        if (message.isSameDestination(Messages.Destinations.AGENT_WIPE)) {
            wipe();
        } else {
            apply();
        }
    }
}
