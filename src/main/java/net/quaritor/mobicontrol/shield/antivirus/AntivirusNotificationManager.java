/*
 * Keeps pending-action notifications for found malware and for quarantine restores, at most one of
 * each kind per application package. Each action's id is a kind prefix, "quarantine." or
 * "restore.", followed by the package name, and the add and remove methods rebuild that id to find
 * it again. Adding deletes any action with the same id and then stores the new one. Each action
 * carries a message-bus Message whose bundle holds the application name and package.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Manages notifications regarding found viruses.
 */
@SuppressWarnings("CPD-START")
public class AntivirusNotificationManager extends BaseNotificationManager {

    @Inject
    public AntivirusNotificationManager(
            final Context context,
            final Logger logger,
            final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    public void removeAllNotifications() {
        // Removes every action of both types at once, whatever the package.
        getPendingActionManager().deleteByType(PendingActionType.MALWARE_RESTORE);
        getPendingActionManager().deleteByType(PendingActionType.MALWARE_QUARANTINE);
    }

    public void addMalwareNotification(final String applicationName, final String applicationPackage) {
        // The action is built before the old one is deleted, so if an argument check fails, the
        // existing notification stays in place.
        final PendingAction pendingAction = createMalwarePendingAction(applicationName, applicationPackage);
        // Deleting by id first keeps one malware action per package: adding for "com.example.app"
        // twice leaves a single action with id "quarantine.com.example.app".
        getPendingActionManager().deleteById("quarantine." + applicationPackage);
        getPendingActionManager().add(pendingAction);
    }

    public void addRestoreNotification(final String applicationName, final String applicationPackage) {
        final PendingAction pendingAction = createRestorePendingAction(applicationName, applicationPackage);
        getPendingActionManager().deleteById("restore." + applicationPackage);
        getPendingActionManager().add(pendingAction);
    }

    public void removeMalwareNotification(final String malwarePackageName) {
        // Only the package is needed for removal, because the id is derived from it alone.
        Assert.hasLength(malwarePackageName, "malwarePackageName parameter can't be null or empty.");

        getPendingActionManager().deleteById("quarantine." + malwarePackageName);
    }

    public void removeRestoreNotification(final String malwarePackageName) {
        Assert.hasLength(malwarePackageName, "malwarePackageName parameter can't be null or empty.");

        getPendingActionManager().deleteById("restore." + malwarePackageName);
    }

    private PendingAction createMalwarePendingAction(final String applicationName, final String applicationPackage) {
        Assert.hasLength(applicationName, "applicationName parameter can't be null or empty.");
        Assert.hasLength(applicationPackage, "applicationPackage parameter can't be null or empty.");

        // The message targets the quarantine destination with the "apply" action and a bundle
        // naming the application.
        final Message message = createMessage("net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE",
                applicationName, applicationPackage);
        final String title = getContext().getString(R.string.malware_detection_pending_action_title);
        // The application name is formatted into the description string resource.
        final String description = getContext().getString(R.string.malware_detection_pending_action_description, applicationName);
        final PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_QUARANTINE, title, description, message);
        // This id must match the prefix used in addMalwareNotification and
        // removeMalwareNotification, or those methods would miss this action.
        pendingAction.setId("quarantine." + applicationPackage);
        return pendingAction;
    }

    private PendingAction createRestorePendingAction(final String applicationName, final String applicationPackage) {
        Assert.hasLength(applicationName, "applicationName parameter can't be null or empty.");
        Assert.hasLength(applicationPackage, "applicationName parameter can't be null or empty.");

        final Message message = createMessage("net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE",
                applicationName, applicationPackage);
        final String title = getContext().getString(R.string.quarantine_restore_pending_action_title);
        final String description = getContext().getString(R.string.quarantine_restore_pending_action_description, applicationName);
        final PendingAction pendingAction = new PendingAction(PendingActionType.MALWARE_RESTORE, title, description, message);
        pendingAction.setId("restore." + applicationPackage);
        return pendingAction;
    }

    private static Message createMessage(final String destination, final String applicationName, final String applicationPackage) {
        final Bundle bundle = new Bundle();
        bundle.putString("applicationName", applicationName);
        bundle.putString("applicationPackage", applicationPackage);
        // Both values go into the bundle under the keys "applicationName" and
        // "applicationPackage", and each message uses the "apply" action.
        return new Message(destination, "apply", bundle);
    }
}
