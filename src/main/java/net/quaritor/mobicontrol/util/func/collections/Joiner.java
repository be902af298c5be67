package net.quaritor.mobicontrol.util.func.collections;

import java.util.Iterator;

/**
 * Joins the string forms of items with a separator.
 */
public final class Joiner {
    private final String separator;

    private Joiner(final String separator) {
        this.separator = separator;
    }

    public static Joiner on(final String separator) {
        return new Joiner(separator);
    }

    public String join(final Iterable<?> items) {
        final StringBuilder result = new StringBuilder();
        for (final Iterator<?> it = items.iterator(); it.hasNext(); ) {
            result.append(it.next());
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
