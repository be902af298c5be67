/*
 * Base for modal checkers that record a pending action when a password policy is not met.
 * Subclasses supply the scheduler, a password status code, the pending action type, a string
 * resource for the description and an action string. addPendingAction combines these into one
 * PendingAction that carries a message-bus message.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policy.ModalPolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

import org.jetbrains.annotations.NotNull;

public abstract class BasePasswordPolicyChecker extends ModalPolicyChecker {
    private final PendingActionManager pendingActionManager;

    @Inject
    public BasePasswordPolicyChecker(@NotNull Logger logger, @NotNull ModalActivityManager modalActivityManager,
                                     @NotNull PendingActionManager pendingActionManager) {
        super(modalActivityManager, logger);
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public abstract PolicyScheduler getScheduler();

    protected abstract int getPasswordStatus();

    protected abstract PendingActionType getPendingActionType();

    /**
     * The message goes to the pending PASSWORD destination with an empty action. Its
     * "password_status" extra holds the subclass's status code, which lets the receiver tell which
     * password condition raised the action.
     */
    private Message createMessage() {
        Bundle extraData = new Bundle();
        extraData.putInt("password_status", getPasswordStatus());
        return Message.forDestinationAndAction("net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD", "", extraData);
    }

    @Override
    public void addPendingAction(Context context) {
        Message message = createMessage();
        // The title comes from a fixed resource and the description from getMessage(). A
        // getMessage() that returns an id with no string resource makes Context.getString throw.
        PendingAction pendingAction = new PendingAction(getPendingActionType(),
            context.getString(R.string.str_pending_password_policy), context.getString(getMessage()), message);

        pendingActionManager.add(pendingAction);
    }

    @Override
    public abstract boolean isPolicyAccepted();

    /**
     * Returns a string resource id, not text, and is resolved against the Context passed to
     * addPendingAction.
     */
    public abstract int getMessage();

    @Override
    public abstract String getAction();
}
