package net.quaritor.mobicontrol.settings;

import net.quaritor.mobicontrol.util.Assert;

/**
 * A settings key: a section and a key within it, stored as "Section.key".
 */
public final class StorageKey {
    private static final char SEPARATOR = '.';

    private final String section;
    private final String key;

    public StorageKey(final String section, final String key) {
        Assert.hasLength(section, "section parameter can't be null or empty.");
        Assert.hasLength(key, "key parameter can't be null or empty.");
        this.section = section;
        this.key = key;
    }

    public static StorageKey forSectionAndKey(final String section, final String key) {
        return new StorageKey(section, key);
    }

    /**
     * The key of an indexed entry: the key name followed by the index, such as "AppPkg0".
     */
    public static StorageKey forSectionKeyIndex(final String section, final String key, final int index) {
        return new StorageKey(section, key + index);
    }

    /**
     * For "Section.key" gives the key "key" of the section "Section"; the key may hold more dots.
     */
    public static StorageKey fromString(final String keyString) {
        Assert.notNull(keyString, "keyString parameter can't be null.");
        final int pos = keyString.indexOf(SEPARATOR);
        Assert.state(pos > 0, "Invalid settings key: " + keyString);
        return new StorageKey(keyString.substring(0, pos), keyString.substring(pos + 1));
    }

    /**
     * This key for the indexed entry {@code index}; see {@link #forSectionKeyIndex}.
     */
    public StorageKey at(final int index) {
        return forSectionKeyIndex(section, key, index);
    }

    public String toKeyString() {
        return section + SEPARATOR + key;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof StorageKey && toKeyString().equals(((StorageKey) o).toKeyString());
    }

    @Override
    public int hashCode() {
        return toKeyString().hashCode();
    }

    @Override
    public String toString() {
        return toKeyString();
    }
}
