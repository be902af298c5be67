package net.quaritor.mobicontrol.settings;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable wrapper around a nullable string. Every typed value is stored as text and parsed again
 * on each read.
 */
public class StorageValue {

    /**
     * Shared instance. It can be reused because the value field is final.
     */
    private static final StorageValue EMPTY_VALUE = new StorageValue(null);
    private final String value;

    StorageValue(@Nullable final String aValue) {
        value = aValue;
    }

    /**
     * Empty value.
     *
     * @return empty value
     */
    public static StorageValue empty() {
        return EMPTY_VALUE;
    }

    /**
     * Create {@link StorageValue} from a string.
     *
     * @param aValue the String value
     * @return the storage value
     */
    public static StorageValue fromString(@Nullable final String aValue) {
        return new StorageValue(aValue);
    }

    /**
     * Create {@link StorageValue} from a boolean, stored as 1 or 0.
     *
     * @param aValue the boolean value
     * @return the storage value
     */
    public static StorageValue fromBoolean(final boolean aValue) {
        // true is stored as "1" and false as "0". getBoolean treats any nonzero integer as true,
        // so "2" also reads as true.
        return fromInt(aValue ? 1 : 0);
    }

    /**
     * Create {@link StorageValue} from a long.
     *
     * @param aValue the long value
     * @return the storage value
     */
    public static StorageValue fromLong(final long aValue) {
        return new StorageValue(String.valueOf(aValue));
    }

    /**
     * Create {@link StorageValue} from an int.
     *
     * @param aValue the int value
     * @return the storage value
     */
    public static StorageValue fromInt(final int aValue) {
        return new StorageValue(String.valueOf(aValue));
    }

    /**
     * Create {@link StorageValue} from a date, stored as milliseconds.
     *
     * @param aValue the Date value
     * @return the storage value
     */
    public static StorageValue fromDate(final Date aValue) {
        // Stored as epoch milliseconds, e.g. "0" for the epoch itself.
        return new StorageValue(String.valueOf(aValue.getTime()));
    }

    /**
     * Create {@link StorageValue} from a BigInteger.
     *
     * @param aValue the BigInteger value
     * @return the storage value
     */
    public static StorageValue fromBigInteger(final BigInteger aValue) {
        return new StorageValue(aValue.toString());
    }

    /**
     * Create {@link StorageValue} from a BigInteger in the given radix.
     *
     * @param aValue the BigInteger value
     * @param base   the radix
     * @return the storage value
     */

    public static StorageValue fromBigInteger(final BigInteger aValue, final int base) {
        // The radix is not stored. For example, 255 in base 16 becomes "ff", and a reader must
        // know to parse it in base 16.
        return new StorageValue(aValue.toString(base));
    }

    /**
     * Create {@link StorageValue} from an object serialized as JSON.
     *
     * @param <T>    base type
     * @param aValue the value to serialize
     * @return the storage value
     */

    public static <T> StorageValue fromStorageValueSerializable(final T aValue) {
        // A new Gson is built for every call.
        final Gson gson = new Gson();

        return new StorageValue(gson.toJson(aValue));
    }

    /**
     * Value as {@link String}.
     *
     * @return Optional<String>
     *         string value
     */
    @NotNull
    public StorageValueOptional<String> getString() {
        // Absent when the stored value is null.
        return StorageValueOptional.fromNullable(value);
    }

    /**
     * Value as {@link Integer}.
     *
     * @return Optional<Integer>
     *         integer value
     */
    @NotNull
    public StorageValueOptional<Integer> getInteger() {
        return ParseUtils.parseInteger(value);
    }

    /**
     * Value as {@link Boolean}.
     *
     * @return Optional<Boolean>
     *         boolean value
     */
    @NotNull
    public StorageValueOptional<Boolean> getBoolean() {
        final StorageValueOptional<Integer> intVal = getInteger();
        StorageValueOptional<Boolean> result;

        try {
            // Text that does not parse as an integer gives absent, not false.
            result = intVal.isPresent() ? StorageValueOptional.of(intVal.get() != 0) : StorageValueOptional.<Boolean>absent();
        } catch (final StorageValueOptional.NullStateException e) {
            result = StorageValueOptional.absent();
        }

        return result;
    }

    /**
     * Value as {@link Long}.
     *
     * @return Optional<Long>
     *         long value
     */
    @NotNull
    public StorageValueOptional<Long> getLong() {
        return ParseUtils.parseLong(value);
    }

    /**
     * Value as {@link Float}.
     *
     * @return Optional<Float>
     *         float value
     */
    @NotNull
    public StorageValueOptional<Float> getFloat() throws NumberFormatException {
        return ParseUtils.parseFloat(value);
    }

    /**
     * Value as {@link Date}.
     *
     * @return Optional<Date>
     *         date value
     * @throws ParseException
     */
    @NotNull
    public StorageValueOptional<Date> getDate() throws ParseException {
        return ParseUtils.parseDate(value);
    }

    /**
     * Value deserialized from JSON into the given type.
     *
     * @param classOfT the target type
     * @return Optional<T>
     *         deserialized value
     */
    @NotNull
    public <T> StorageValueOptional<T> getStorageValueSerializable(final Class<T> classOfT) {
        return ParseUtils.parseJson(classOfT, value);
    }

    /**
     * Check whether value is null.
     *
     * @return <tt>true</tt>
     *         , if value is <tt>null</tt>
     */
    public boolean isEmpty() {
        // Only null counts as empty. An empty string is not empty here.
        return (value == null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("StorageValue");
        sb.append("{value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StorageValue that = (StorageValue) o;

        // Two null values are equal.
        if (value != null ? !value.equals(that.value) : that.value != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, which agrees with equals.
        return value != null ? value.hashCode() : 0;
    }

}
