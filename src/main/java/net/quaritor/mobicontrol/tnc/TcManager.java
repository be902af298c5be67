package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.script.command.MessageBoxCommand;
import net.quaritor.mobicontrol.util.Assert;

/**
 *
 * This class is responsible for: displaying T&C dialog to the user.
 */
public class TcManager {
    private final TcStorage storage;
	private final Context context;
	private final TcNotificationManager tcNotificationManager;
	private final TcIntentProvider intentProvider;
	private final MessageBoxCommand messageBoxCommand;

    /**
     * Constructs an instance.
     *
     * @param storage A storage object required for this class to work.
     */
    @Inject
    public TcManager(
    		final Context context,
            final TcStorage storage,
            final TcNotificationManager tcNotificationManager,
            final TcIntentProvider intentHelper,
            final MessageBoxCommand messageBoxCommand) {
        // Only storage is checked for null; the other arguments are stored as given.
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
        this.context = context;
        this.tcNotificationManager = tcNotificationManager;
        this.intentProvider = intentHelper;
        this.messageBoxCommand = messageBoxCommand;
    }
	
    /**
     * Displays T&C dialog
     *
     * @param showIfMainActivityNotVisible show dialog even if Main activity is not visible
     */
	public void showDialog(final boolean showIfMainActivityNotVisible) {
		// be sure that main will know that new TC is waiting for decision
        storage.setState(TcState.PENDING_FOR_ACCEPTANCE);
		
        // Any agent state past a first-enrollment decision gives post-enrollment pending. For
        // example, POST_ENROLLMENT_TC_REJECTED gives POST_ENROLLMENT_TC_PENDING.
        // BEFORE_TC_STATUS_KNOWN, FIRST_ENROLLMENT_TC_PENDING and every other state give
        // first-enrollment pending.
        AgentTcState agentState = storage.getAgentTcState();
		final AgentTcState pendingState;
		switch (agentState) {
		case FIRST_ENROLLMENT_TC_ACCEPTED:
		case POST_ENROLLMENT_TC_REJECTED:
		case POST_ENROLLMENT_TC_ACCEPTED:
		case POST_ENROLLMENT_TC_PENDING:
			pendingState = AgentTcState.POST_ENROLLMENT_TC_PENDING;
			break;
		default:
			pendingState = AgentTcState.FIRST_ENROLLMENT_TC_PENDING; 
			break;
		}
		
		// This is stored before the activity starts, because TcActivity reads it on accept or
		// reject.
		storage.setAgentTcState(pendingState);
		
		// display dialog if Main activity is currently visible or we are explicitly forced
		if (showIfMainActivityNotVisible || storage.isMainVisible()) {
			context.startActivity(this.intentProvider.provideIntent(context));
		}
    }
	
	public void showTcNotification() {
		this.tcNotificationManager.showTcNotification();
	}
	
	public void removeTcNotification() {
		this.tcNotificationManager.removeTcNotification();
	}
	
	public void showTcRemovedDialog() {
		final String[] msgBoxCmdArgs = { this.context.getString(R.string.tc_removed_dialog_text) };
		this.messageBoxCommand.execute(msgBoxCmdArgs);
	}
	
	@VisibleForTesting
	public static class TcIntentProvider {
		public Intent provideIntent(final Context context) {
			final Intent tcIntent = new Intent(context, TcActivity.class);
			// The context may not be an Activity, and starting an activity from a non-Activity
			// context requires FLAG_ACTIVITY_NEW_TASK.
			tcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			return tcIntent;
		}
	}
}
