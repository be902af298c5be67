package net.quaritor.mobicontrol.feature;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Tells the device user, with a toast, that a feature is restricted by policy.
 */
public class FeatureToaster {
    private final Context context;
    private final Handler handler;
    private final Logger logger;

    @Inject
    public FeatureToaster(final Context context, final Handler handler, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(handler, "handler parameter can't be null.");
        this.context = context;
        this.handler = handler;
        this.logger = logger;
    }

    public void showRestrictionMessage(final String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        logger.debug("[FeatureToaster][showRestrictionMessage] %s", message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
