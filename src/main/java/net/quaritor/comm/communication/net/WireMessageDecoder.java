package net.quaritor.comm.communication.net;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Turns one received frame into a message: reads the header written by {@link CommMsgBase#store},
 * makes a message of the class registered for its type and lets it read itself.
 */
public class WireMessageDecoder {
    private final Map<Integer, UniversalCommMsgProvider> providers;
    private final Logger logger;

    @Inject
    public WireMessageDecoder(final Map<Integer, UniversalCommMsgProvider> providers, final Logger logger) {
        this.providers = providers;
        this.logger = logger;
    }

    /**
     * @throws IOException   when the frame is shorter or longer than its header says
     * @throws CommException when no message class is registered for the frame's type
     */
    public CommMsgBase process(final SotiDataBuffer buffer) throws IOException, CommException {
        buffer.rewind();
        final int length = buffer.readInt();
        final int type = buffer.readInt();
        if (length != buffer.getLength()) {
            throw new IOException(String.format("frame of type %d says %d bytes but holds %d", type, length,
                    buffer.getLength()));
        }
        final UniversalCommMsgProvider provider = providers.get(type);
        if (provider == null) {
            throw new CommException(String.format("unknown message type %d", type));
        }
        final CommMsgBase message = provider.get();
        buffer.rewind();
        message.load(buffer);
        logger.debug("[WireMessageDecoder][process] <==(received) %s", message);
        return message;
    }
}
