/*
 * Stand-in for Android's hidden com.android.internal.util.Predicate, which android-all 15 no
 * longer has: a test on a value.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
