package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Base of the listeners that open the screen of a pending policy when its pending action is acted
 * on.
 */
public abstract class BasePolicySetupEventListener implements MessageListener {
    private final Context context;
    private final Logger logger;
    private final ModalActivityManager modalActivityManager;

    protected BasePolicySetupEventListener(final Context context, final Logger logger, final ModalActivityManager modalActivityManager) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(modalActivityManager, "modalActivityManager parameter can't be null.");
        this.context = context;
        this.logger = logger;
        this.modalActivityManager = modalActivityManager;
    }

    @Override
    public void receive(final Message message) {
        logger.debug("[%s][receive] message: %s", getClass().getSimpleName(), message);
    }

    /**
     * The intent of the given screen, carrying the given extras.
     */
    protected Intent createIntent(final Class<?> activityClass, final Bundle extras) {
        final Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        return intent;
    }

    protected Context getContext() {
        return context;
    }

    protected ModalActivityManager getModalActivityManager() {
        return modalActivityManager;
    }
}
