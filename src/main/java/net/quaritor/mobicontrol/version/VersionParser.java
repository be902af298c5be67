/*
 * Turns a version string into a Version by splitting it with a regular expression, converting each
 * piece to an integer and dropping the pieces that do not parse. At most the first four numeric
 * pieces are kept, and Version.fromList pads any missing ones with zero.
 */
package net.quaritor.mobicontrol.version;

import java.util.List;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

public final class VersionParser {

    public static final int VERSION_CHUNKS_COUNT = 4;

    private VersionParser() {
    }

    @NotNull
    public static Version parse(@NotNull final String versionString, @NotNull final String separatorRegex) {
        List<String> versionChunks = StringUtils.split(versionString, separatorRegex);

        // Dropping unparsable pieces shifts later ones forward: "4.1.beta.7" split on "\." yields
        // [4, 1, 7], which becomes 4.1.7.0.
        List<Integer> versionParts = FIterable.of(versionChunks)
                .map(toInteger())
                .filter(notNull())
                .take(VERSION_CHUNKS_COUNT)
                .toList();

        return Version.fromList(versionParts);
    }

    private static F<Boolean, Integer> notNull() {
        return new F<Boolean, Integer>() {
            @Override
            public Boolean f(final Integer param) {
                return param != null;
            }
        };
    }

    private static F<Integer, String> toInteger() {
        return new F<Integer, String>() {
            @Override
            public Integer f(final String param) {
                // Null marks a piece that Integer.parseInt rejects, such as letters, spaces or
                // values beyond int range; notNull then filters it out.
                Integer result = null;
                try {
                    result = Integer.parseInt(param);
                } catch (final NumberFormatException ignore) {
                }

                return result;
            }
        };
    }
}
