package net.quaritor.mobicontrol.lockdown;

/**
 * Simple Notification manager to collapse the notification bar
 */
public interface LockdownNotificationManager {
    /**
     * Each implementation picks the StatusBarManager call that matches its platform level.
     */
    public void collapseNotificationBar();
}
