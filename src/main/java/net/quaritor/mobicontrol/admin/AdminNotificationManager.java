package net.quaritor.mobicontrol.admin;

/**
 * Adds and removes the pending action that asks the user to activate the device admin.
 */
public interface AdminNotificationManager {
    void addNotification();

    void removeNotification();
}
