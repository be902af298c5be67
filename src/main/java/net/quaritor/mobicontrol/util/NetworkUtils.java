package net.quaritor.mobicontrol.util;

/**
 * Network value formatting.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static final class Hex {
        private Hex() {
        }

        /**
         * A hardware address as upper-case hex pairs joined by colons, such as "00:1A:2B:3C:4D:5E";
         * null or empty gives "".
         */
        public static String hexEncode(final byte[] bytes) {
            final StringBuilder result = new StringBuilder();
            if (bytes != null) {
                for (final byte b : bytes) {
                    if (result.length() > 0) {
                        result.append(':');
                    }
                    result.append(String.format("%02X", b & 0xFF));
                }
            }
            return result.toString();
        }
    }
}
