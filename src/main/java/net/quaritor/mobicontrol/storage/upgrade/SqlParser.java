package net.quaritor.mobicontrol.storage.upgrade;

/**
 * Splits an SQL script into statements at the semicolons outside quotes and comments; comments
 * are left out of the statements.
 */
public final class SqlParser {
    private final String script;
    private int position;

    private SqlParser(final String script) {
        this.script = script;
    }

    public static SqlParser forScript(final String script) {
        return new SqlParser(script);
    }

    public boolean hasMoreTokens() {
        skipBlanksAndComments();
        return position < script.length();
    }

    public String nextStatement() {
        final StringBuilder statement = new StringBuilder();
        while (position < script.length()) {
            final char c = script.charAt(position);
            if (c == ';') {
                position++;
                break;
            } else if (c == '\'' || c == '"' || c == '`') {
                final int end = findQuoteEnd(c);
                statement.append(script, position, end);
                position = end;
            } else if (startsWith("--")) {
                skipLineComment();
                statement.append(' ');
            } else if (startsWith("/*")) {
                skipBlockComment();
                statement.append(' ');
            } else {
                statement.append(c);
                position++;
            }
        }
        return statement.toString().trim();
    }

    private int findQuoteEnd(final char quote) {
        int i = position + 1;
        while (i < script.length()) {
            if (script.charAt(i) == quote) {
                if (i + 1 < script.length() && script.charAt(i + 1) == quote) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return script.length();
    }

    private void skipBlanksAndComments() {
        while (position < script.length()) {
            if (Character.isWhitespace(script.charAt(position))) {
                position++;
            } else if (startsWith("--")) {
                skipLineComment();
            } else if (startsWith("/*")) {
                skipBlockComment();
            } else {
                return;
            }
        }
    }

    private boolean startsWith(final String token) {
        return script.startsWith(token, position);
    }

    private void skipLineComment() {
        final int end = script.indexOf('\n', position);
        position = end < 0 ? script.length() : end + 1;
    }

    private void skipBlockComment() {
        final int end = script.indexOf("*/", position + 2);
        position = end < 0 ? script.length() : end + 2;
    }
}
