package net.quaritor.mobicontrol.lockdown;

import android.app.StatusBarManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Generic implementation of {@link LockdownNotificationManager}
 */
public class GenericLockdownNotificationManager implements LockdownNotificationManager {

    private final Context context;

    @Inject
    public GenericLockdownNotificationManager(final Context context) {
        this.context = context;
    }

    @Override
    public void collapseNotificationBar() {
        // collapse(), the call of older platform levels, is gone from the SDK; collapsePanels() does it.
        // Generic42LockdownNotificationManager uses collapsePanels().
        final StatusBarManager service = (StatusBarManager) this.context.getSystemService(Context.STATUS_BAR_SERVICE);
        service.collapsePanels();
    }
}
