package net.quaritor.mobicontrol.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

    public static String fixNull(final String text) {
        return text == null ? "" : text;
    }

    /**
     * The text in double quotes, as Wi-Fi configurations hold SSIDs.
     */
    public static String convertToQuotedString(final String text) {
        return "\"" + text + "\"";
    }

    /**
     * The text without the double quotes around it, if it has them.
     */
    public static String removeQuotes(final String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static String join(final List<String> items, final String separator) {
        final StringBuilder result = new StringBuilder();
        for (final String item : items) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(item);
        }
        return result.toString();
    }

    /**
     * The SHA-1 digest of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String getSha1(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHexString(final byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            result.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return result.toString();
    }

    public static byte[] hexToByteArray(final String hex) {
        Assert.isTrue(hex.length() % 2 == 0, "hex text must have an even length: " + hex);
        final byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
