package net.quaritor.mobicontrol.agent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Reads a setup file in ini form: "[Section]" lines open a section, "key=value" lines give its
 * settings, lines starting with ';' or '#' are comments. Each setting is kept under its settings
 * key "Section.key"; a value between double quotes loses them.
 */
public final class IniFileSettingsReader {
    private static final char SECTION_START = '[';
    private static final char SECTION_END = ']';
    private static final char KEY_VALUE_SEPARATOR = '=';
    private static final char BYTE_ORDER_MARK = '\uFEFF';

    private IniFileSettingsReader() {
    }

    public static KeyValueString readIniFile(final String path) throws IOException {
        Assert.hasLength(path, "path parameter can't be null or empty.");
        final String encoding = FileUtils.determineFileEncoding(new FileInputStream(path));
        return createKeyStringFromIniFile(encoding, new FileInputStream(path));
    }

    /**
     * Reads the stream in the given encoding and closes it.
     */
    public static KeyValueString createKeyStringFromIniFile(final String encoding, final InputStream input) throws IOException {
        Assert.notNull(input, "input parameter can't be null.");
        final KeyValueString result = new KeyValueString();
        String section = null;
        for (final String rawLine : IOUtils.readToString(input, encoding).split("\r?\n")) {
            final String line = stripByteOrderMark(rawLine).trim();
            if (line.isEmpty() || line.charAt(0) == ';' || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == SECTION_START && line.indexOf(SECTION_END) > 1) {
                section = line.substring(1, line.indexOf(SECTION_END)).trim();
                continue;
            }
            final int separator = line.indexOf(KEY_VALUE_SEPARATOR);
            if (separator > 0) {
                final String key = line.substring(0, separator).trim();
                final String value = StringUtils.removeQuotes(line.substring(separator + 1).trim());
                result.addString(section == null ? key : section + '.' + key, value);
            }
        }
        return result;
    }

    private static String stripByteOrderMark(final String line) {
        return !line.isEmpty() && line.charAt(0) == BYTE_ORDER_MARK ? line.substring(1) : line;
    }
}
