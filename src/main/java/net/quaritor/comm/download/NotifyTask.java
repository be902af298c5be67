package net.quaritor.comm.download;

/**
 * What a download tells its handler; the value travels as the handler message's {@code what}.
 */
public enum NotifyTask {
    NOTIFY_TASK_MESSAGE,
    NOTIFY_TASK_STARTED,
    NOTIFY_TASK_ERROR,
    NOTIFY_TASK_CANCELED,
    NOTIFY_TASK_START_PROGRESS,
    NOTIFY_TASK_PROGRESS,
    NOTIFY_TASK_COMPLETED;

    public static NotifyTask fromInt(final int value) {
        final NotifyTask[] tasks = values();
        return (value >= 0 && value < tasks.length) ? tasks[value] : NOTIFY_TASK_MESSAGE;
    }
}
