package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Fire times known by an id; the {@link Scheduler} keeps one schedule per id.
 */
public abstract class Schedule {
    /**
     * Returned by {@link #getNextTime(long)} when no fire time is left.
     */
    public static final long NEVER = Long.MAX_VALUE;

    private final String id;

    protected Schedule(final String id) {
        Assert.hasLength(id, "id parameter can't be null or empty.");
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param now current time, in milliseconds since the epoch
     * @return the first fire time later than {@code now}, or {@link #NEVER}
     */
    public abstract long getNextTime(long now);
}
