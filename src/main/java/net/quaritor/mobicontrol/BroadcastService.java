/*
 * IntentService that unwraps a broadcast Intent carried as a parcelable extra, injects its own
 * fields from the application injector, and hands the broadcast to a processor looked up by a
 * class-name extra. An intent is dropped if it lacks the inner broadcast. It is also dropped, with
 * an error log, if it lacks the class name or if no processor is registered for that name. An
 * exception from the processor is logged and not rethrown.
 */
package net.quaritor.mobicontrol;

import android.app.IntentService;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastProcessor;
import net.quaritor.mobicontrol.BroadcastReceiver.DelayedBroadcastReceiver;
import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class BroadcastService extends IntentService {
    /**
     * Extra key for the string used as the lookup key into broadcastProcessorMap.
     */
    public static final String DATA_CLASS_NAME = "className";

    public static final String TAG = "bservice";
    /**
     * Extra key for the wrapped broadcast Intent that is read with getParcelableExtra.
     */
    public static final String DATA_INTENT = "broadcast_message";

    /**
     * Keyed by the class-name extra; each value is used as a BroadcastProcessor once found.
     */
    @Inject
    private Map<String, DelayedBroadcastReceiver> broadcastProcessorMap;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private ConnectionScheduleManager connectionScheduleManager;

    @Inject
    private TelephonyInfo telephonyInfo;

    @Inject
    private ConnectionSettings connectionSettings;

    public BroadcastService() {
        super("Processing service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Intent broadcastIntent = intent.getParcelableExtra(DATA_INTENT);

        // This returns before injection, so an intent without the wrapped broadcast never needs
        // the injector.
        if (broadcastIntent == null) {
            return;
        }

        // Blocks until the injector exists; it must run before logger or broadcastProcessorMap is
        // used, because both are null until then.
        BaseApplication.getInjector().injectMembers(this);

        final String action = broadcastIntent.getAction();
        final String broadcastClassName = intent.getStringExtra(DATA_CLASS_NAME);

        if (broadcastClassName == null) {
            logger.error("[%s] Fix me right now! DATA_CLASS_NAME could not be empty here. ServoceIntent[%s] ContextIntent[%s]", TAG, intent, broadcastIntent);
            return;
        }

        final BroadcastProcessor broadcastProcessor = broadcastProcessorMap.get(broadcastClassName);

        if (broadcastProcessor == null) {
            logger.error("[%s] unsupported broadcast instent! [%s]", TAG, action);
            return;
        }

        try {
            logger.info("[%s] Handle broadcast [%s][%s]", TAG, broadcastClassName, broadcastIntent);
            broadcastProcessor.onProcess(this, broadcastIntent);
        } catch (Exception ex) {
            logger.error("[%s] Serious problem processing Intent [%s][%s]", TAG, broadcastClassName, broadcastIntent);
        }
    }
}
