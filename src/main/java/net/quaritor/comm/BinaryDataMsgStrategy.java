package net.quaritor.comm;

import java.io.IOException;

/**
 * Handles the binary data messages of one subtype.
 */
public interface BinaryDataMsgStrategy {
    void processMessage(CommBinaryDataMsg message) throws IOException;
}
