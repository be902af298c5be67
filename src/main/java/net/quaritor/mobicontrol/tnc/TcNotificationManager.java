package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The status-bar notification that terms and conditions wait for the user's decision; tapping it
 * opens {@link TcActivity}.
 */
public class TcNotificationManager {
    static final int TC_NOTIFICATION_ID = 0x7C01;

    private final Context context;
    private final NotificationMessageManager notificationMessageManager;
    private final Logger logger;

    @Inject
    public TcNotificationManager(final Context context, final NotificationMessageManager notificationMessageManager,
                                 final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(notificationMessageManager, "notificationMessageManager parameter can't be null.");
        this.context = context;
        this.notificationMessageManager = notificationMessageManager;
        this.logger = logger;
    }

    public void showTcNotification() {
        logger.debug("[TcNotificationManager][showTcNotification] T&C pending");
        final Intent intent = new Intent(context, TcActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationMessageManager.publish(NotificationMessage.builder()
                .withId(TC_NOTIFICATION_ID)
                .withTitle(context.getString(R.string.tc_policy_pending))
                .withEmptyMessage()
                .withIntent(intent)
                .shouldSound()
                .build());
    }

    public void removeTcNotification() {
        logger.debug("[TcNotificationManager][removeTcNotification]");
        notificationMessageManager.cancel(TC_NOTIFICATION_ID);
    }
}
