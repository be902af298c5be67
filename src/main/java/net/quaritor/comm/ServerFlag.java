package net.quaritor.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * Bits of the flags word of a file info message.
 */
public enum ServerFlag {
    FLAG_CREATE_FOLDER(0x0001),
    FLAG_CREATE_FILE(0x0002),
    FLAG_DELETE_FILE(0x0004),
    FLAGS_WFD_FOR_RECV(0x0008),
    FLAGS_IS_TEMP_FILE(0x0010),
    FLAGS_FILE_MODIFIED(0x0020),
    FLAGS_GET_WFD(0x0040),
    FLAGS_IS_PACKAGE(0x0080),
    FLAGS_COPY_FOR_SEND(0x0100),
    FLAGS_GET_FREEDISK(0x0200);

    private final int bit;

    ServerFlag(final int bit) {
        this.bit = bit;
    }

    public static List<ServerFlag> fromBits(final int bits) {
        final List<ServerFlag> flags = new ArrayList<ServerFlag>();
        for (final ServerFlag flag : values()) {
            if ((bits & flag.bit) != 0) {
                flags.add(flag);
            }
        }
        return flags;
    }

    public static int toBits(final List<ServerFlag> flags) {
        int bits = 0;
        for (final ServerFlag flag : flags) {
            bits |= flag.bit;
        }
        return bits;
    }
}
