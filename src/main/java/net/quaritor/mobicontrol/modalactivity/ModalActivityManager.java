package net.quaritor.mobicontrol.modalactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Starts a {@link ModalActivity} and, off the main thread, waits until it closes.
 */
@Singleton
public class ModalActivityManager {
    /**
     * What a start from the main thread returns: it cannot wait for the activity it starts.
     */
    public static final int NO_RESULT = -1;

    private final Logger logger;

    @Inject
    public ModalActivityManager(final Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns the activity's result, or {@link #NO_RESULT} when called on the main thread.
     */
    public int startModalActivity(final Context context, final Intent intent) {
        final ModalActivityDialog dialog = ModalActivityDialog.open(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logger.debug("[ModalActivityManager][startModalActivity] %s", intent.getComponent());
        context.startActivity(intent);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return NO_RESULT;
        }
        try {
            return dialog.waitForResult();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return NO_RESULT;
        }
    }
}
