package net.quaritor.comm;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Picks the strategy for a binary data message by its subtype, from the subtype map the
 * communication module configures.
 */
public class BinaryDataMsgHandlerFactory {
    private final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies;
    private final Injector injector;
    private final Logger logger;

    @Inject
    public BinaryDataMsgHandlerFactory(final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies,
                                       final Injector injector, final Logger logger) {
        this.strategies = strategies;
        this.injector = injector;
        this.logger = logger;
    }

    /**
     * A new strategy for the message's subtype, or null when no strategy handles it.
     */
    public BinaryDataMsgStrategy create(final CommBinaryDataMsg message) {
        final CommBinaryDataSubType subType = message.getSubType();
        final Class<? extends BinaryDataMsgStrategy> strategyClass = subType == null ? null : strategies.get(subType);
        if (strategyClass == null) {
            logger.warn("[BinaryDataMsgHandlerFactory][create] no strategy for %s", message);
            return null;
        }
        return injector.getInstance(strategyClass);
    }
}
