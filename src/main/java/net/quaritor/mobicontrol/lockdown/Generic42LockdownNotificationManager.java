/*
 * Collapses the notification bar by fetching the status bar system service from the injected
 * context and calling collapsePanels on it; the context is the only state kept.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.StatusBarManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Android 4.2 implementation of {@link LockdownNotificationManager}
 */
public class Generic42LockdownNotificationManager implements LockdownNotificationManager {

    private final Context context;

    @Inject
    public Generic42LockdownNotificationManager(final Context context) {
        this.context = context;
    }

    @Override
    public void collapseNotificationBar() {
        final StatusBarManager service = (StatusBarManager) this.context.getSystemService(Context.STATUS_BAR_SERVICE);
        service.collapsePanels();
    }
}
