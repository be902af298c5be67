package net.quaritor.mobicontrol.service;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Hands each service command sent on the bus to the agent service, which takes it from the
 * intent's "params" extra.
 */
@SubscribeTo(destinations = Messages.Destinations.SERVICE_COMMAND)
public class ServiceCommandListener implements MessageListener {
    static final String PARAMS = "params";

    private final Context context;
    private final Logger logger;

    @Inject
    public ServiceCommandListener(final Context context, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) {
        final ServiceCommand command = ServiceCommand.valueOf(message.getAction());
        logger.debug("[ServiceCommandListener][receive] service command [%s]", command);
        final Intent intent = new Intent(context, MobiControlService.class);
        intent.putExtra(PARAMS, command.name());
        context.startService(intent);
    }
}
