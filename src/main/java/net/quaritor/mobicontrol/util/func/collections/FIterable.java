package net.quaritor.mobicontrol.util.func.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * A list wrapper with functional operations; each operation returns a new FIterable.
 */
public class FIterable<T> implements Iterable<T> {
    private final List<T> items;

    private FIterable(final List<T> items) {
        this.items = items;
    }

    public static <T> FIterable<T> of(final List<T> items) {
        return new FIterable<T>(new ArrayList<T>(items));
    }

    public <R> FIterable<R> map(final F<R, T> function) {
        final List<R> result = new ArrayList<R>(items.size());
        for (final T item : items) {
            result.add(function.f(item));
        }
        return new FIterable<R>(result);
    }

    public FIterable<T> filter(final F<Boolean, T> predicate) {
        final List<T> result = new ArrayList<T>();
        for (final T item : items) {
            if (predicate.f(item)) {
                result.add(item);
            }
        }
        return new FIterable<T>(result);
    }

    public FIterable<T> take(final int count) {
        return new FIterable<T>(new ArrayList<T>(items.subList(0, Math.min(count, items.size()))));
    }

    public boolean any(final F<Boolean, T> predicate) {
        for (final T item : items) {
            if (predicate.f(item)) {
                return true;
            }
        }
        return false;
    }

    public List<T> toList() {
        return new ArrayList<T>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return toList().iterator();
    }
}
