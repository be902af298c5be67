/*
 * Holds a four-part version number and orders versions part by part: major first, then minor,
 * maintenance and build. Instances come from fromList or of, which fill absent trailing parts with
 * zero. Comparison, equality and the range checks all go through compareTo.
 */
package net.quaritor.mobicontrol.version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable class which holds version info.
 */
public class Version implements Comparable<Version> {

    private static final int MAJOR_POSITION = 0;
    private static final int MINOR_POSITION = 1;
    private static final int MAINTENANCE_POSITION = 2;
    private static final int BUILD_POSITION = 3;

    private final int major;
    private final int minor;
    private final int maintenance;
    private final int build;

    /**
     * Package-private, so outside callers build versions through fromList or of.
     */
    Version(final int major, final int minor, final int maintenance, final int build) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.build = build;
    }

    /**
     * Only the first four elements are used, and extra elements are ignored. A null element in a
     * used position throws NullPointerException when it is unboxed to int.
     */
    public static Version fromList(@NotNull final List<Integer> chunks) {
        int major = getChunkOrZero(chunks, MAJOR_POSITION);
        int minor = getChunkOrZero(chunks, MINOR_POSITION);
        int maintenance = getChunkOrZero(chunks, MAINTENANCE_POSITION);
        int build = getChunkOrZero(chunks, BUILD_POSITION);

        return new Version(major, minor, maintenance, build);
    }

    public static Version of(final Integer... chunks) {
        return fromList(Arrays.asList(chunks));
    }

    /**
     * Returns 0 when the list is too short; for example, [3, 2] gives maintenance 0 and build 0.
     */
    private static int getChunkOrZero(@NotNull final List<Integer> chunks, final int position) {
        return (chunks.size() > position)
                ? chunks.get(position)
                : 0;
    }

    public boolean between(@NotNull final Version oldest, @NotNull final Version latest) {
        return (compareTo(oldest) == 0 || compareTo(oldest) == 1) && compareTo(latest) == -1;
    }

    public boolean lessThan(@NotNull final Version other) {
        return compareTo(other) == -1;
    }

    @Override
    public int compareTo(@NotNull final Version o) {
        // Stays 0 only when all four parts match. Otherwise the first differing part decides, and
        // parts compare as integers, so 1.10 is greater than 1.9.
        int result = 0;

        if (major > o.major) {
            result = 1;
        } else if (major < o.major) {
            result = -1;
        } else if (minor > o.minor) {
            result = 1;
        } else if (minor < o.minor) {
            result = -1;
        } else if (maintenance > o.maintenance) {
            result = 1;
        } else if (maintenance < o.maintenance) {
            result = -1;
        } else if (build > o.build) {
            result = 1;
        } else if (build < o.build) {
            result = -1;
        }

        return result;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Version");
        sb.append("{major=").append(major);
        sb.append(", minor=").append(minor);
        sb.append(", maintenance=").append(maintenance);
        sb.append(", build=").append(build);
        sb.append('}');

        return sb.toString();
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Version version = (Version) o;

        // Equal exactly when all four parts match, which is consistent with hashCode, since it
        // combines the same four fields.
        return (compareTo(version) == 0);
    }

    public int hashCode() {
        int result;

        result = major;
        result = 31 * result + minor;
        result = 31 * result + maintenance;
        result = 31 * result + build;

        return result;
    }
}
