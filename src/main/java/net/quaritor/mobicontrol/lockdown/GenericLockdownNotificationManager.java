package net.quaritor.mobicontrol.lockdown;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.Build;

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
        // collapse(), the call of older platform levels, is gone from the SDK, so it is called by
        // reflection there; collapsePanels() does it from 4.2.
        // Generic42LockdownNotificationManager uses collapsePanels().
        final StatusBarManager service = (StatusBarManager) this.context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            service.collapsePanels();
        } else {
            try {
                service.getClass().getMethod("collapse").invoke(service);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
