package net.quaritor.mobicontrol.location;

import android.location.Location;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommLBSMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Location service of the server link (message type 35): starts and stops the location provider
 * as the server asks and sends every fix to the server while started. Losing the connection stops
 * the provider.
 */
public class LbsMessageHandler extends MessageHandlerBase<CommLBSMsg> implements LbsProviderClient {
    private final LbsProvider provider;

    @Inject
    public LbsMessageHandler(final OutgoingConnection connection, final Logger logger, final LbsProvider provider) {
        super(connection, logger);
        this.provider = provider;
    }

    @Override
    public void handle(final CommLBSMsg message) throws CommException {
        if (message.isResponse()) {
            return;
        }
        switch (message.getCommand()) {
            case CommLBSMsg.COMMAND_START:
                provider.start(this);
                break;
            case CommLBSMsg.COMMAND_STOP:
                provider.stop();
                break;
            default:
                getLogger().warn("[LbsMessageHandler][handle] unknown command in %s", message);
                break;
        }
        message.setGpsEnabled(provider.isGpsEnabled());
        if (message.isRequest()) {
            sendResponse(message);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        final CommLBSMsg message = new CommLBSMsg(CommLBSMsg.COMMAND_LOCATION);
        message.setGpsEnabled(provider.isGpsEnabled());
        message.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed(),
                location.getTime());
        message.setNotify();
        try {
            sendMessage(message);
        } catch (CommException e) {
            getLogger().error("[LbsMessageHandler][onLocationChanged] location not sent", e);
        }
    }

    @Override
    public void onProviderStateChanged(final boolean enabled) {
        getLogger().debug("[LbsMessageHandler][onProviderStateChanged] enabled=%s", enabled);
    }

    @Override
    public void onDisconnect() {
        provider.stop();
        super.onDisconnect();
    }

    @Override
    public String toString() {
        return "LbsMessageHandler{}";
    }
}
