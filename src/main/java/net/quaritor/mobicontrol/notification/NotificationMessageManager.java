package net.quaritor.mobicontrol.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Shows and removes the agent's status-bar notifications.
 */
public class NotificationMessageManager {
    private static final String CHANNEL_ID = "agent";

    private final Context context;
    private final NotificationManager notificationManager;
    private final Logger logger;

    @Inject
    public NotificationMessageManager(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.logger = logger;
    }

    public void publish(final NotificationMessage notificationMessage) {
        logger.debug("[NotificationMessageManager][publish] id: %s, title: %s", notificationMessage.getId(), notificationMessage.getTitle());
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationMessage.getTitle())
                .setContentText(notificationMessage.getMessage());
        if (notificationMessage.getIntent() != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notificationMessage.getId(),
                    notificationMessage.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (notificationMessage.isAutoCancel()) {
            builder.setAutoCancel(true);
        }
        if (notificationMessage.isCancelPrevious()) {
            notificationManager.cancel(notificationMessage.getId());
        }
        if (notificationMessage.isSound()) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        notificationManager.notify(notificationMessage.getId(), builder.build());
    }

    public void cancel(final int id) {
        logger.debug("[NotificationMessageManager][cancel] id: %s", id);
        notificationManager.cancel(id);
    }
}
