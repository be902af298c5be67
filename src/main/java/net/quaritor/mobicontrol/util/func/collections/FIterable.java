package net.quaritor.mobicontrol.util.func.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * A list wrapper with functional operations; each operation returns a new FIterable.
 */
public class FIterable<T> implements Iterable<T> {
    private final List<T> items;

    private FIterable(final List<T> items) {
        this.items = items;
    }

    public static <T> FIterable<T> of(final Iterable<? extends T> items) {
        final List<T> list = new ArrayList<T>();
        for (final T item : items) {
            list.add(item);
        }
        return new FIterable<T>(list);
    }

    public static <T> FIterable<T> of(final T[] items) {
        return new FIterable<T>(new ArrayList<T>(Arrays.asList(items)));
    }

    public static <T> FIterable<T> of(final Enumeration<? extends T> items) {
        return of(Collections.list(items));
    }

    public <R> FIterable<R> map(final F<R, T> function) {
        final List<R> result = new ArrayList<R>(items.size());
        for (final T item : items) {
            result.add(function.f(item));
        }
        return new FIterable<R>(result);
    }

    public <R> FIterable<R> flatMap(final F<? extends Iterable<? extends R>, T> function) {
        final List<R> result = new ArrayList<R>();
        for (final T item : items) {
            for (final R mapped : function.f(item)) {
                result.add(mapped);
            }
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

    public T findFirst(final F<Boolean, T> predicate, final T defaultValue) {
        for (final T item : items) {
            if (predicate.f(item)) {
                return item;
            }
        }
        return defaultValue;
    }

    public Set<T> toSet() {
        return new LinkedHashSet<T>(items);
    }

    public List<T> toList() {
        return new ArrayList<T>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return toList().iterator();
    }
}
