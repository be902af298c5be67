package net.quaritor.mobicontrol.util;

/**
 * Argument and state checks that throw on failure.
 */
public final class Assert {
    private Assert() {
    }

    public static void notNull(final Object object) {
        notNull(object, "argument can't be null.");
    }

    public static void notNull(final Object object, final String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasLength(final String text, final String message) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void state(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
