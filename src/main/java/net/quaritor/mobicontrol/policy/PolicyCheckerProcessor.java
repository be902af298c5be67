package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Runs the policy checkers. Once the agent has started, each checker is checked at the time its
 * scheduler gives, through an alarm broadcasting the checker's action: a policy that is not
 * accepted adds the checker's pending action, an accepted one starts the scheduler's interval
 * again. Agent wipe stops the checks.
 */
@SubscribeTo(destinations = {Messages.Destinations.LIFECYCLE_POST_STARTUP, Messages.Destinations.AGENT_WIPE})
public class PolicyCheckerProcessor implements MessageListener {
    private final Context context;
    private final AlarmManager alarmManager;
    private final Set<PolicyChecker> policyCheckers;
    private final Logger logger;
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    @Inject
    public PolicyCheckerProcessor(final Context context, final AlarmManager alarmManager, final Set<PolicyChecker> policyCheckers, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(alarmManager, "alarmManager parameter can't be null.");
        Assert.notNull(policyCheckers, "policyCheckers parameter can't be null.");
        this.context = context;
        this.alarmManager = alarmManager;
        this.policyCheckers = policyCheckers;
        this.logger = logger;
    }

    @Override
    public synchronized void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination(Messages.Destinations.LIFECYCLE_POST_STARTUP)) {
            for (final PolicyChecker policyChecker : policyCheckers) {
                start(policyChecker);
            }
        } else {
            for (final PolicyChecker policyChecker : policyCheckers) {
                stop(policyChecker);
            }
        }
    }

    private void start(final PolicyChecker policyChecker) {
        if (!receivers.containsKey(policyChecker.getAction())) {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    check(policyChecker);
                }
            };
            receivers.put(policyChecker.getAction(), receiver);
            context.registerReceiver(receiver, new IntentFilter(policyChecker.getAction()), Context.RECEIVER_NOT_EXPORTED);
        }
        scheduleNext(policyChecker);
    }

    private void stop(final PolicyChecker policyChecker) {
        final BroadcastReceiver receiver = receivers.remove(policyChecker.getAction());
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        alarmManager.cancel(createPendingIntent(policyChecker));
    }

    void check(final PolicyChecker policyChecker) {
        final boolean accepted = policyChecker.isPolicyAccepted();
        logger.debug("[PolicyCheckerProcessor][check] %s accepted? %s", policyChecker.getAction(), accepted);
        if (accepted) {
            policyChecker.getScheduler().resetInterval();
        } else {
            policyChecker.addPendingAction(context);
        }
        scheduleNext(policyChecker);
    }

    private void scheduleNext(final PolicyChecker policyChecker) {
        final long nextTime = policyChecker.getScheduler().getNextTime();
        logger.debug("[PolicyCheckerProcessor][scheduleNext] %s at %s", policyChecker.getAction(), nextTime);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, createPendingIntent(policyChecker));
    }

    private PendingIntent createPendingIntent(final PolicyChecker policyChecker) {
        final Intent intent = new Intent(policyChecker.getAction());
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
