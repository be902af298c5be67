/*
 * Android admin receiver that passes system admin callbacks to the injected admin context and
 * helper. On enable it activates the context before telling the helper. On disable it first posts
 * the pending-action notification, then deactivates the context and tells the helper. Password
 * changes are not forwarded at once; they go through a handler that delays and merges them, so a
 * burst of changes leads to a single helper call.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The main admin class.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
    /**
     * What identifies the delayed password-change message, so a pending one can be removed before
     * a new one is posted.
     */
    private static final int PASSWORD_CHANGE_MSG = 1;
    /**
     * Delay in milliseconds between the last password change and the helper being told.
     */
    private static final long PASSWORD_CHANGE_DELAY = 1000L;

    private final AdminContext adminContext;
    private final DeviceAdminHelper adminHelper;
    private final AdminNotificationManager notificationManager;
    /**
     * Private handler that delivers PASSWORD_CHANGE_MSG to AdminPasswordChangeCallback.
     */
    private final Handler handler;

    @SuppressWarnings("PMD.BooleanInstantiation")
    private final class AdminPasswordChangeCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            Log.d("soti", "[DeviceAdmin$AdminPasswordChangeCallback][handleMessage] Notifying about password change");
            adminHelper.handleAdminPasswordChanged();
            return true;
        }
    }

    @Inject
    public DeviceAdmin(final AdminContext adminContext,
                       final DeviceAdminHelper adminHelper,
                       final AdminNotificationManager notificationManager,
                       final Handler handler) {
        Assert.notNull(adminContext, "adminContext can't be null");
        Assert.notNull(adminHelper, "adminHelper parameter can't be null.");
        Assert.notNull(adminHelper, "adminHelper parameter can't be null.");

        this.adminContext = adminContext;
        this.adminHelper = adminHelper;
        this.notificationManager = notificationManager;

        // The injected handler is used only for its looper; a new handler is built on it with this
        // class's callback, so delayed messages run on that looper's thread.
        this.handler = new Handler(handler.getLooper(), new AdminPasswordChangeCallback());
        Log.d("soti", "Initiating admin");
    }

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        adminContext.activateAdmin();

        adminHelper.handleAdminActivation();

        // The context and helper are updated before the base receiver's onEnabled runs.
        super.onEnabled(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {

        adminHelper.handleAdminDisableRequested();

        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        // The base receiver runs first here; the notification is added before the context is
        // deactivated and the helper notified.
        super.onDisabled(context, intent);
        notificationManager.addNotification();

        adminContext.deactivateAdmin();

        adminHelper.handleAdminDeactivation();
    }

    @Override
    public void onPasswordChanged(final Context context, final Intent intent) {
        super.onPasswordChanged(context, intent);
        Log.d("soti", "[DeviceAdmin][onPasswordChanged] Password changed: " + handler);

        // Removing any queued message before re-posting restarts the one-second window. For
        // example, changes at 0 s and 0.5 s lead to one helper call at about 1.5 s.
        handler.removeMessages(PASSWORD_CHANGE_MSG);
        handler.sendEmptyMessageDelayed(PASSWORD_CHANGE_MSG, PASSWORD_CHANGE_DELAY);
    }
}
