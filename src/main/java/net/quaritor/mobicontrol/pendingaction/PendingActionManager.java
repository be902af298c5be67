package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager for all pending actions.
 */
@SubscribeTo(destinations = "net.quaritor.mobicontrol.agentWipe")
public class PendingActionManager implements MessageListener {

    /**
     * Publish and cancel both use this one fixed id, so there is at most one pending-action
     * notification; a new publish replaces it and a cancel removes it.
     */
    private static final int PENDING_ACTION_NOTIFICATION_ID = 412304792;

    private final PendingActionStorage pendingActionStorage;
    private final MessageBus messageBus;
    private final AdminModeDirector adminModeDirector;
    private final Logger logger;
    private final AgentManager agentManager;
    private final NotificationMessageManager notificationMessageManager;
    private final Context context;
    private final DeviceAdministrationManager deviceAdministrationManager;
    /**
     * Defaults to false. While it is true, showPendingActionNotification sends the PENDING_ACTION
     * bus message instead of publishing a notification.
     */
    private boolean suppressSystemNotification;

    @Inject
    public PendingActionManager(
            @NotNull final Context context,
            @NotNull final Logger logger,
            @NotNull final PendingActionStorage pendingActionStorage,
            @NotNull final MessageBus messageBus,
            @NotNull final AdminModeDirector adminModeDirector,
            @NotNull final AgentManager agentManager,
            @NotNull final DeviceAdministrationManager deviceAdministrationManager,
            @NotNull final NotificationMessageManager notificationMessageManager) {

        this.adminModeDirector = adminModeDirector;
        this.context = context;
        this.logger = logger;
        this.messageBus = messageBus;
        this.pendingActionStorage = pendingActionStorage;
        this.agentManager = agentManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.notificationMessageManager = notificationMessageManager;
    }

    /**
     * Add the pending action to the collection of actions and triggers a notification broadcast.
     * If the passed in PendingAction is already present "delete" and "add" methods must be called instead
     * @param pendingAction the pending action to add.
     */
    public void add(final PendingAction pendingAction) {
        logger.debug("[PendingActionManager][add] - begin - pendingAction: %s", pendingAction);

        // Duplicates are detected by description only, not by id or type. The existing row is kept
        // unchanged and only the notification is refreshed. The description must not be null,
        // since contains calls equals on it.
        if (contains(pendingAction.getDescription())) {
            logger.warn("[PendingActionManager][add] - pending action %s already exists", pendingAction);
            refreshNotificationStatus();
        } else {
            logger.debug("[PendingActionManager][add] - storing pending action: %s", pendingAction);
            // Storing assigns a random id to an action that has none, and sets it on this same
            // instance.
            pendingActionStorage.store(pendingAction);
            // The lookup covers every stored action, ordered by priority. The message sent may
            // therefore belong to an earlier immediate action rather than to the one just added.
            PendingAction firstAction = getFirstImmediateAction();
            if (firstAction != null) {
                // Sent off the caller's thread: its prompt waits for the user.
                messageBus.sendMessageAsync(firstAction.getMessage());
            } else {
                // PENDING_ACTION_ADDED goes out only when no immediate action is stored. The
                // processor reacts to it by refreshing the notification and opening the
                // pending-action UI.
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED");
            }
        }

        logger.debug("[PendingActionManager][add] - end");
    }

    /**
     * Delete the pending action and triggers a notification broadcast.
     * @param pendingAction the pending action to delete.
     */
    public void delete(final PendingAction pendingAction) {
        logger.debug("[PendingActionManager][delete] - begin - pendingAction: %s", pendingAction);

        pendingActionStorage.delete(pendingAction);
        // The notification is refreshed after the row is removed, so the shown count and the
        // cancel-when-empty decision see the new state.
        refreshNotificationStatus();

        logger.debug("[PendingActionManager][delete] - end");
    }

    /**
     * Delete all actions of the type specifies and triggers a notification broadcast.
     * @param type the type of the action to delete.
     */
    public void deleteByType(@NotNull final PendingActionType type) {
        logger.debug("[PendingActionManager][deleteByType] - begin - type: %s", type);

        pendingActionStorage.deleteByType(type);
        refreshNotificationStatus();

        logger.debug("[PendingActionManager][deleteByType] - end");
    }

    /**
     * Delete all pending actions and triggers a notification broadcast.
     */
    public void deleteAll() {
        logger.debug("[PendingActionManager][deleteAll] - begin");

        pendingActionStorage.deleteAll();
        refreshNotificationStatus();

        logger.debug("[PendingActionManager][deleteAll] - end");
    }

    /**
     * Delete the pending action and triggers a notification broadcast.
     *
     * @param id the id of the pending action item
     */
    public void deleteById(final String id) {
        logger.debug("[PendingActionManager][delete] - begin - id: %s", id);

        pendingActionStorage.deleteById(id);
        refreshNotificationStatus();

        logger.debug("[PendingActionManager][delete] - end", id);
    }

    /**
     * Return the collection of pending actions.
     */
    public List<PendingAction> getPendingActions() {
        return pendingActionStorage.getAllActions();
    }

    /**
     * Return the pending actions of the given type.
     */
    public List<PendingAction> getPendingActionsByType(final PendingActionType type) {
        return pendingActionStorage.getActionsByType(type);
    }

    /**
     * Tells if the manager has pending actions.
     */
    public boolean hasPendingActions() {
        // This loads and builds every stored action just to test whether any exist.
        return !pendingActionStorage.getAllActions().isEmpty();
    }

    /**
     * Show or remove the title bar notification.
     */
    public void refreshNotificationStatus() {
        logger.debug("[PendingActionManager][refreshNotificationStatus] - begin");

        // An empty store cancels the notification. Any stored action, immediate or not, shows it.
        if (getPendingActions().isEmpty()) {
            logger.debug("[PendingActionManager][refreshNotificationStatus] - no pending actions found - cleaning up.");
            cancelPendingActionNotification();
        } else {
            logger.debug("[PendingActionManager][refreshNotificationStatus] - pending actions found - showing messagebus.");
            showPendingActionNotification();
        }

        logger.debug("[PendingActionManager][refreshNotificationStatus] - ");
        // The refresh-list message is sent in both branches, so an open list redraws after every
        // add, delete or clear.
        messageBus.sendMessageSilently(
                Message.forDestinationAndAction("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", "apply"));

        logger.debug("[PendingActionManager][refreshNotificationStatus] - end");
    }

    /**
     * Shows the pending action notification, or broadcasts the pending action message if it can't be shown.
     */
    public void showPendingActionNotification() {
        // The notification is published only when suppression is off and user action may proceed.
        // Otherwise listeners get the async PENDING_ACTION message instead.
        if (!isSystemNotificationSuppressed() && isProceedUserAction()) {
            final List<PendingAction> pendingActions = getPendingActions();
            // The plural form is chosen from the current count, for example 1 gives the singular
            // text and 3 the plural.
            final String notificationText = context.getResources().getQuantityString(net.quaritor.mobicontrol.common.R.plurals.actions_pending, pendingActions.size());

            final NotificationMessage notificationMessage = NotificationMessage.builder()
                    .withId(PENDING_ACTION_NOTIFICATION_ID)
                    .withTitle(notificationText)
                    .withEmptyMessage()
                    .withIntent(new Intent(context, PendingActionActivity.class))
                    .shouldSound()
                    .build();

            notificationMessageManager.publish(notificationMessage);
        } else {
            messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
        }
    }

    /**
     * Removes action notification.
     */
    public void cancelPendingActionNotification() {
        notificationMessageManager.cancel(PENDING_ACTION_NOTIFICATION_ID);
        // Cancelling also sends PENDING_ACTION, the same message that
        // showPendingActionNotification sends when it cannot publish.
        messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
    }

    /**
     * Determines if there are actions that requires immediate attention.
     *
     * @return true if any of the pending actions requires quick popup. False if none of them need such popup.
     */
    public boolean isUiPopupRequired() {
        return FIterable.of(getPendingActions()).any(testIsImmediate());
    }

    /**
     * Return true if there are actions that restrict the device.
     */
    public boolean hasAnyRestrictiveActions() {
        return FIterable.of(getPendingActions()).any(testIsRestrictive());
    }

    /**
     * Shows pendingactions activity
     */
    public void showPendingActionActivity() {
        logger.debug("[PendingActionManager] showPendingActionActivity ");

        if (isProceedUserAction()) {
            final Intent requestPolicyIntent = new Intent(context, PendingActionUiDispatcher.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because an application Context, not an Activity,
            // starts the activity. Android rejects such a start without it.
            requestPolicyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(requestPolicyIntent);
        }
    }

    /**
     * Shows pendingactions activity from the given parent activity
     */
    public void showPendingActionActivity(final Activity parent) {
        logger.debug("[PendingActionManager] showPendingActionActivity ");

        if (isProceedUserAction()) {
            final Intent requestPolicyIntent = new Intent(context, PendingActionUiDispatcher.class);
            // Starting from the parent activity lets the dispatcher join that task, so only
            // CLEAR_TOP is set.
            requestPolicyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.startActivity(requestPolicyIntent);
        }
    }

    /**
     * Reminds the user about pending actions once the config is received: refreshes the notification
     * and starts the pending action UI if a popup is required.
     */
    public void showActivityIfUiRequired() {
        // This does nothing until the agent has received its config, and nothing when no actions
        // are stored.
        if (!getPendingActions().isEmpty() && agentManager.isConfigReceived()) {

            logger.debug("Reminding user about pending policies.");
            // Cancelling first makes the notification get posted again rather than updated in
            // place. Cancel also sends PENDING_ACTION.
            cancelPendingActionNotification();
            showPendingActionNotification();

            // The activity opens only if some stored action is immediate. A store holding only
            // non-immediate actions gets just the notification.
            if (isUiPopupRequired()) {
                showPendingActionActivity();
            }
        }
    }

    public void setSuppressSystemNotification(final boolean suppressSystemNotification) {
        this.suppressSystemNotification = suppressSystemNotification;
    }

    public boolean isSystemNotificationSuppressed() {
        return suppressSystemNotification;
    }

    @Nullable
    public PendingAction getFirstImmediateAction() {
        // Returns null when nothing stored is immediate. Because of the storage order, the match
        // has the lowest priority number.
        return FIterable.of(getPendingActions()).findFirst(testIsImmediate(), null);
    }

    @Nullable
    public PendingAction getFirstImmediateActionItem() {
        // Same lookup as getFirstImmediateAction, but it tests isImmediateItem instead of
        // isImmediate. Returns null when nothing matches.
        return FIterable.of(getPendingActions()).findFirst(testIsImmediateItem(), null);
    }

    private boolean isProceedUserAction() {
        // User action is blocked only when admin mode is on and device administration is also
        // active. Either one being false allows it.
        return !adminModeDirector.isAdminMode() || !deviceAdministrationManager.isAdminActive();
    }

    /**
     * This is a linear scan over all stored actions, each rebuilt from the database.
     */
    private boolean contains(final String description) {
        for (final PendingAction pendingAction : getPendingActions()) {
            if (description.equals(pendingAction.getDescription())) {
                return true;
            }
        }

        return false;
    }

    private static F<Boolean, PendingAction> testIsImmediate() {
        return new F<Boolean, PendingAction>() {
            @Override
            public Boolean f(PendingAction entry) {
                return entry.getType().isImmediate();
            }
        };
    }

    private static F<Boolean, PendingAction> testIsImmediateItem() {
        return new F<Boolean, PendingAction>() {
            @Override
            public Boolean f(PendingAction entry) {
                return entry.getType().isImmediateItem();
            }
        };
    }

    private static F<Boolean, PendingAction> testIsRestrictive() {
        return new F<Boolean, PendingAction>() {
            @Override
            public Boolean f(PendingAction entry) {
                return entry.getType().isRestrictive();
            }
        };
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // This clears storage without refreshing the notification. The processor also handles
        // agentWipe through deleteAll, which does refresh.
        pendingActionStorage.deleteAll();
    }

}
