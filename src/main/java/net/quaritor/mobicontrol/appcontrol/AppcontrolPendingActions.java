/*
 * Builds and decodes pending actions that ask the user to uninstall a package.
 * createUninstallAction turns an intent for UninstallApplicationActivity into a URI string and
 * stores it in the message bundle under URI_KEY. readPendingActionIntent later parses that string
 * back into an Intent. createId gives each package a fixed action id.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

final class AppcontrolPendingActions {

    /**
     * Destination carried by the Message of every uninstall pending action.
     */
    static final String APPLICATION_UNINSTALLATION = "net.quaritor.mobicontrol.appcontrol.APPLICATION_UNINSTALLATION";

    /**
     * Bundle key shared by the writer in createUninstallAction and the reader in
     * readPendingActionIntent.
     */
    static final String URI_KEY = "uri";

    private AppcontrolPendingActions() {
    }

    static PendingAction createUninstallAction(final Context context, final String packageName) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");

        final Bundle messageData = new Bundle();
        // The intent is flattened to a URI string so it can travel inside the message bundle;
        // readPendingActionIntent reverses this with Intent.getIntent.
        messageData.putString(URI_KEY, createIntent(context, packageName).toURI());

        final PendingAction pendingAction = new PendingAction(PendingActionType.APPLICATION_UNINSTALL,
                context.getString(R.string.str_pending_application_uninstallation_required),
                context.getString(R.string.str_pending_application_uninstallation_required_description),
                Message.forDestinationAndAction(APPLICATION_UNINSTALLATION, "", messageData));

        // The id depends only on the package name: "com.example.app" gives
        // "uninstall.com.example.app", so the same package always maps to the same id.
        pendingAction.setId(createId(packageName));

        return pendingAction;
    }

    static String createId(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");

        return "uninstall." + packageName;
    }

    static Intent readPendingActionIntent(final Message message) {
        try {
            final String uri = message.getExtraData().getString(AppcontrolPendingActions.URI_KEY);
            // A string that toURI did not produce, or that is malformed, ends up as an
            // IllegalStateException wrapping the URISyntaxException.
            return Intent.getIntent(uri);
        } catch (final URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent createIntent(final Context context, final String packageName) {
        final Intent uninstallationIntent = new Intent(context, UninstallApplicationActivity.class);
        // NEW_TASK lets the activity be started from a non-Activity context; CLEAR_TOP reuses an
        // existing instance in the task by finishing the activities above it.
        uninstallationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        uninstallationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        uninstallationIntent.putExtra("packageName", packageName);
        return uninstallationIntent;
    }

}
