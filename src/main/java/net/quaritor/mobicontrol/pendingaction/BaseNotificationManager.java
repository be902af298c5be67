package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Base of the managers that show what the user still has to do as pending actions.
 */
public abstract class BaseNotificationManager {
    private final Context context;
    private final Logger logger;
    private final PendingActionManager pendingActionManager;

    protected BaseNotificationManager(final Context context, final Logger logger, final PendingActionManager pendingActionManager) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.context = context;
        this.logger = logger;
        this.pendingActionManager = pendingActionManager;
    }

    protected Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }
}
