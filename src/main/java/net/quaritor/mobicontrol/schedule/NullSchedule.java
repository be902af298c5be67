package net.quaritor.mobicontrol.schedule;

/**
 * A schedule that never fires.
 */
public class NullSchedule extends Schedule {
    private static final String NEVER_STRING = "never";

    public NullSchedule(final String id) {
        super(id);
    }

    @Override
    public long getNextTime(final long now) {
        return NEVER;
    }

    @Override
    public String toString() {
        return NEVER_STRING;
    }
}
