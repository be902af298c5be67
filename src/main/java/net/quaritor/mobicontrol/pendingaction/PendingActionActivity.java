/*
 * Shows the pending actions from PendingActionManager in a list through PendingActionAdapter. The
 * screen closes itself whenever no actions remain: on create, on resume, after an item click and
 * after a refresh message. It listens on the message bus for refresh requests and agent wipe,
 * registering in onCreate and unregistering in onDestroy. Tapping an item sends that action's
 * message and reloads the list. Back is ignored while any restrictive action is pending.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;

public class PendingActionActivity extends ListActivity implements MessageListener {

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    private PendingActionAdapter adapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system creates the activity, so fields are injected here by hand, and this must run
        // before any injected field is used.
        BaseApplication.getInjector().injectMembers(this);

        if (pendingActionManager.getPendingActions().isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.notifications_list);

            this.adapter = new PendingActionAdapter(this, pendingActionManager);

            logger.debug("[PendingActionActivity][onCreate] pending actions=%s, savedState = %s", adapter.getCount(), savedInstanceState);
            setListAdapter(adapter);

            // Registration happens only when the list is shown, because an empty queue finishes
            // the activity above.
            messageBus.registerListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
            messageBus.registerListener("net.quaritor.mobicontrol.agentWipe", this);
        }
    }

    @Override
    protected void onResume() {
        logger.warn("[PendingActionActivity][onResume] %s", this);

        super.onResume();

        // Pending actions may have changed while the activity was in the background
        if (pendingActionManager.getPendingActions().isEmpty()) {
            finish();
        } else {
            refreshActivity();
        }
    }

    @Override
    protected void onDestroy() {
        logger.warn("[PendingActionActivity][onDestroy] %s", this);
        super.onDestroy();

        messageBus.unregisterListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
        messageBus.unregisterListener("net.quaritor.mobicontrol.agentWipe", this);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Items are PendingAction objects from the adapter; after the action's message is sent,
        // the refresh closes the screen if nothing is left.
        PendingAction pendingAction = (PendingAction) l.getItemAtPosition(position);
        messageBus.sendMessageSilently(pendingAction.getMessage());
        refreshActivity();
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[PendingActionActivity][receive] Received %s", message);

        // Bus messages may arrive off the UI thread, so both branches hand their work to
        // runOnUiThread.
        if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            safeFinishActivity();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshActivity();
                }
            });
        }
    }

    /**
     * Reloads the adapter's data before notifying the list, then finishes the activity once no
     * pending actions remain.
     */
    private void refreshActivity() {
        adapter.refreshPendingActions();
        adapter.notifyDataSetChanged();
        if (!pendingActionManager.hasPendingActions()) {
            safeFinishActivity();
        }
    }

    /**
     * Posting finish to the UI thread lets bus callbacks call this; when already on the UI thread,
     * runOnUiThread runs it at once.
     */
    private void safeFinishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While restrictive actions remain, the back press is swallowed so the user cannot leave
        // the list.
        if (!pendingActionManager.hasAnyRestrictiveActions()) {
            super.onBackPressed();
        }
    }
}
