/*
 * Runs the pending-action UI flow each time this activity comes to the front, then closes the
 * activity. It asks the pending action manager for the first immediate action. If there is one,
 * its message is sent on the message bus. Otherwise the pending action list activity is opened.
 * Fields are injected in onCreate, and onResume relies on them. Three seconds after every resume,
 * finish() runs whatever the dispatch did.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Dispatches the first immediate pending action, or opens the pending action list,
 * and finishes itself shortly afterwards.
 */
public class PendingActionUiDispatcher extends Activity {
    @Inject
    private MessageBus messageBus;
    @Inject
    private PendingActionManager pendingActionManager;
    @Inject
    private Logger logger;

    @Override
    protected void onCreate(
            final Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        // Injection has to happen here, before onResume, because onResume uses the logger and
        // manager straight away and they stay null until this call.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void onResume() {
        logger.warn("[PendingActionUiDispatcher][onResume]");
        super.onResume();

        // Dispatch runs on every resume, not only on first creation, so coming back to this
        // activity inside the three-second window dispatches again.
        dispatchPendingAction();

        // The Handler is created on the UI thread, so the delayed finish() runs on that thread's
        // looper. Each resume posts its own finish.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }


    private void dispatchPendingAction() {
        logger.info("[PendingActionUiDispatcher][dispatchPendingAction] %s", pendingActionManager.getPendingActions());

        // A null result means no immediate action, and control falls through to opening the list
        // activity.
        final PendingAction firstPoppingActionItem = pendingActionManager.getFirstImmediateActionItem();
        if (firstPoppingActionItem != null) {
            logger.warn("[PendingActionUiDispatcher][dispatchPendingAction] Starting action %s", firstPoppingActionItem);

            startFirstPendingAction(firstPoppingActionItem);
        } else {
            logger.warn("[PendingActionUiDispatcher][dispatchPendingAction] Starting activity");
            startPendingActionActivity();
        }

    }

    private void startPendingActionActivity() {
        logger.warn("[PendingActionUiDispatcher][startPendingActionActivity]");
        Intent pendingActionActivity = new Intent(this, PendingActionActivity.class);
        startActivity(pendingActionActivity);
    }

    private void startFirstPendingAction(
            PendingAction action
    ) {
        if (action != null) {
            messageBus.sendMessageSilently(action.getMessage());
        }
    }
}
