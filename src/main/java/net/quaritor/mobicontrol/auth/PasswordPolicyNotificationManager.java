/*
 * Keeps a PASSWORD_POLICY pending action in step with whether the current device password
 * satisfies the active policy. It listens for admin-enabled and password-set messages, and each
 * one runs checkPolicyCompliance; a password-set message first clears PASSWORD_EXPIRED pending
 * actions. If the password is insufficient and the policy has a nonzero minimum length, a pending
 * action is added. That action carries a message for the pending PASSWORD destination with
 * password_status set to RESULT_CANCELED, which PasswordPolicySetupEventListener subscribes to.
 * Otherwise all pending actions of that type are deleted.
 */
package net.quaritor.mobicontrol.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

@SubscribeTo(destinations = { "net.quaritor.mobicontrol.admin.onEnabled", "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET" })
public class PasswordPolicyNotificationManager extends BaseNotificationManager implements MessageListener {
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public PasswordPolicyNotificationManager(final Context context, final PasswordPolicyManager passwordPolicyManager, final Logger logger,
            final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
        // Fails at construction rather than on the first message if no manager is injected.
        Assert.notNull(passwordPolicyManager, "passwordPolicyManager parameter can't be null.");
        this.passwordPolicyManager = passwordPolicyManager;
    }

    public void checkPolicyCompliance() {
        getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - begin");
        // The sufficiency query runs once for each debug log line and once for the decision, so
        // the logged values come from separate calls.
        getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - password sufficient?: %s",
                passwordPolicyManager.isActivePasswordSufficient());
        
        final boolean isSufficient = isActivePasswordSufficient();
        // A minimum length of 0 is treated as no requirement, so an insufficient password adds
        // nothing in that case; getActivePolicy must return a non-null policy here.
        if ((!isSufficient) && (passwordPolicyManager.getActivePolicy().getPasswordMinimumLength() != 0)) {
            PendingAction pendingAction = createPendingAction(getContext());
            getPendingActionManager().add(pendingAction);
        } else {
            // Removing by type clears any earlier notice once the password complies or no minimum
            // applies.
            getPendingActionManager().deleteByType(PendingActionType.PASSWORD_POLICY);
        }
        getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - end - active password sufficient?: %s",
                passwordPolicyManager.isActivePasswordSufficient());
    }


    private boolean isActivePasswordSufficient()
    {
        return passwordPolicyManager.isActivePasswordSufficient();
    }

    private static PendingAction createPendingAction(final Context context) {
        Message message = createMessage();

        return new PendingAction(PendingActionType.PASSWORD_POLICY, context.getString(R.string.str_pending_password_policy),
                context.getString(R.string.str_server_err_bad_password), message);
    }

    private static Message createMessage() {
        Bundle bundle = new Bundle();
        // A cancelled status makes PasswordPolicySetupEventListener open its dialog only while the
        // current password is still insufficient.
        bundle.putInt("password_status", Activity.RESULT_CANCELED);

        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD", "apply", bundle);
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        getLogger().debug("[PasswordPolicyNotificationManager][receive] - begin - message: %s", message);
        // Only password-set messages clear expired-password notices, but both subscribed
        // destinations fall through to the compliance check.
        if (message.isSameDestination("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")) {
            getLogger().debug("[PasswordPolicyNotificationManager][receive] - deleting expired password notifications");
            getPendingActionManager().deleteByType(PendingActionType.PASSWORD_EXPIRED);
        }
        checkPolicyCompliance();
        getLogger().debug("[PasswordPolicyNotificationManager][receive] - end");
    }
}
