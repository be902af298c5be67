package net.quaritor.mobicontrol.modalactivity;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The manager's side of one modal activity: the intent carries its id, the activity attaches to it
 * when created and hands it the result once, when it closes.
 */
public final class ModalActivityDialog {
    static final String MODAL = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";
    static final String ID = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.ID";

    private static final Map<Integer, ModalActivityDialog> OPEN = new HashMap<Integer, ModalActivityDialog>();
    private static int lastId;

    private final int id;
    private final CountDownLatch hidden = new CountDownLatch(1);
    private volatile int result;

    private ModalActivityDialog(final int id) {
        this.id = id;
    }

    static synchronized ModalActivityDialog open(final Intent intent) {
        final ModalActivityDialog dialog = new ModalActivityDialog(++lastId);
        OPEN.put(dialog.id, dialog);
        intent.putExtra(MODAL, true);
        intent.putExtra(ID, dialog.id);
        return dialog;
    }

    public static synchronized ModalActivityDialog attachActivity(final Intent intent, final ModalActivity activity) {
        final ModalActivityDialog dialog = OPEN.get(intent.getIntExtra(ID, 0));
        Assert.notNull(dialog, "No open dialog for " + activity.getClass().getSimpleName());
        return dialog;
    }

    public void hideDialog(final int result) {
        synchronized (ModalActivityDialog.class) {
            OPEN.remove(id);
        }
        this.result = result;
        hidden.countDown();
    }

    int waitForResult() throws InterruptedException {
        hidden.await();
        return result;
    }
}
