package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Fires at {@code startMillis} and, when repeating, every {@code intervalMillis} after it, up to
 * {@code endMillis}. Its string form is "start,end,interval,repeating", e.g.
 * "1356998400000,9223372036854775807,86400000,true".
 */
public class IntervalSchedule extends Schedule {
    private static final String SEPARATOR = ",";
    private static final int FIELD_COUNT = 4;

    private final long startMillis;
    private final long endMillis;
    private final long intervalMillis;
    private final boolean repeating;

    public IntervalSchedule(final String id, final long startMillis, final long endMillis,
                            final long intervalMillis, final boolean repeating) {
        super(id);
        Assert.state(startMillis >= 0, "startMillis parameter can't be negative.");
        Assert.state(endMillis >= startMillis, "endMillis parameter can't be before startMillis.");
        Assert.state(!repeating || intervalMillis > 0, "intervalMillis parameter must be positive for a repeating schedule.");

        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.intervalMillis = intervalMillis;
        this.repeating = repeating;
    }

    /**
     * Parses the string form given by {@link #toString()}. A string that is empty or does not
     * parse gives a {@link NullSchedule}, so nothing is scheduled.
     */
    public static Schedule fromString(final String id, final String scheduleString) {
        Assert.hasLength(id, "id parameter can't be null or empty.");

        if (scheduleString == null) {
            return new NullSchedule(id);
        }
        final String[] fields = scheduleString.trim().split(SEPARATOR, -1);
        if (fields.length != FIELD_COUNT) {
            return new NullSchedule(id);
        }
        final String repeatingField = fields[3].trim();
        if (!Boolean.TRUE.toString().equals(repeatingField) && !Boolean.FALSE.toString().equals(repeatingField)) {
            return new NullSchedule(id);
        }
        try {
            return new IntervalSchedule(id,
                    Long.parseLong(fields[0].trim()),
                    Long.parseLong(fields[1].trim()),
                    Long.parseLong(fields[2].trim()),
                    Boolean.parseBoolean(repeatingField));
        } catch (NumberFormatException e) {
            return new NullSchedule(id);
        } catch (IllegalStateException e) {
            return new NullSchedule(id);
        }
    }

    @Override
    public long getNextTime(final long now) {
        if (now < startMillis) {
            return startMillis;
        }
        if (!repeating) {
            return NEVER;
        }
        final long steps = (now - startMillis) / intervalMillis + 1;
        if (steps > (endMillis - startMillis) / intervalMillis) {
            return NEVER;
        }
        return startMillis + steps * intervalMillis;
    }

    @Override
    public String toString() {
        return startMillis + SEPARATOR + endMillis + SEPARATOR + intervalMillis + SEPARATOR + repeating;
    }
}
