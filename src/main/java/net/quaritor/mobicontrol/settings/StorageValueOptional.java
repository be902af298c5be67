package net.quaritor.mobicontrol.settings;

/**
 * A stored value that may be absent.
 */
public final class StorageValueOptional<T> {
    private static final StorageValueOptional<?> ABSENT = new StorageValueOptional<Object>(null);

    private final T value;

    private StorageValueOptional(final T value) {
        this.value = value;
    }

    public static <T> StorageValueOptional<T> of(final T value) {
        if (value == null) {
            throw new IllegalArgumentException("value can't be null.");
        }
        return new StorageValueOptional<T>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> StorageValueOptional<T> absent() {
        return (StorageValueOptional<T>) ABSENT;
    }

    public static <T> StorageValueOptional<T> fromNullable(final T value) {
        return value == null ? StorageValueOptional.<T>absent() : of(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() throws NullStateException {
        if (value == null) {
            throw new NullStateException();
        }
        return value;
    }

    public T or(final T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public T orNull() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "absent" : "StorageValueOptional{" + value + '}';
    }

    /**
     * Thrown by {@link #get()} when the value is absent.
     */
    public static class NullStateException extends Exception {
        public NullStateException() {
            super("value is absent");
        }
    }
}
