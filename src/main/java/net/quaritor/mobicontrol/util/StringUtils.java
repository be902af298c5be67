package net.quaritor.mobicontrol.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Splits the text on the separator regular expression; a null text gives an empty list.
     */
    public static List<String> split(final String text, final String separatorRegex) {
        if (text == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(text.split(separatorRegex)));
    }

    /**
     * Splits like {@link #split} and keeps only the tokens that are not blank, trimmed.
     */
    public static List<String> splitForValidTokens(final String text, final String separatorRegex) {
        final List<String> result = new ArrayList<String>();
        for (final String token : split(text, separatorRegex)) {
            if (token.trim().length() > 0) {
                result.add(token.trim());
            }
        }
        return result;
    }
}
