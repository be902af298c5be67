/*
 * Base class for activities shown as modal dialogs. Each must be launched with the MODAL intent
 * extra set to true, and in onCreate it attaches itself to a ModalActivityDialog. It reports a
 * single integer result when that dialog is hidden. The result starts at -1 and is replaced by
 * each child activity's result code, by setDialogResult, or by the timeout code when the timer
 * runs out. Leaving the screen ends the activity: onPause calls finish unless a subclass turns
 * that off, and finish closes child activities still awaiting results before hiding the dialog.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public abstract class ModalActivity extends TimeoutActivity {

    /**
     * Request codes of child activities started for a result and not yet answered, held without
     * duplicates so finish can close them; access is synchronized on this.
     */
    private final Collection<Integer> activeRequestCodes = new LinkedList<Integer>();
    private ModalActivityDialog modalDialog;
    /**
     * Set by the first finish call, so child activities are closed only once and onPause does not
     * call finish again.
     */
    private boolean finishing;
    /**
     * Value passed to hideDialog when the modal ends.
     */
    private int result;
    /**
     * Replaces result when the timer expires; defaults to 0.
     */
    private int timeoutResultCode;

    @Inject
    private Logger logger;

    protected ModalActivity() {
        result = -1;
        timeoutResultCode = 0;
    }

    protected ModalActivity(final int defaultTimeout) {
        super(defaultTimeout);
        result = -1;
        timeoutResultCode = 0;
    }

    protected synchronized void setDialogResult(final int result) {
        this.result = result;
    }

    protected synchronized void setTimeoutResultCode(final int timeoutCode) {
        this.timeoutResultCode = timeoutCode;
    }

    /**
     * Ticks are ignored; only expiry changes the result.
     */
    @Override
    protected void onTimerTick(final int seconds) {
    }

    @Override
    protected synchronized void onTimerFinished() {
        // The timeout code is stored before the superclass handles expiry, so the result is
        // already in place when that handling runs.
        result = timeoutResultCode;
        super.onTimerFinished();
    }

    @Override
    public void startActivityForResult(final @NotNull Intent intent, final int requestCode) throws ActivityNotFoundException {
        // The code is recorded only after a successful launch, so a launch that throws
        // ActivityNotFoundException leaves no code behind.
        super.startActivityForResult(intent, requestCode);
        synchronized (this) {
            if (!activeRequestCodes.contains(requestCode)) {
                activeRequestCodes.add(requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        synchronized (this) {
            // Because the field is typed as Collection, the int is boxed and removed by value, not
            // by index.
            activeRequestCodes.remove(requestCode);
        }
        // The most recent child's result code becomes the dialog result.
        setDialogResult(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger is injected here, after super.onCreate, so it is null before this line.
        BaseApplication.getInjector().injectMembers(this);

        final Intent intent = getIntent();

        final boolean isModal = intent.getBooleanExtra("net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL", false);
        logger.debug("ModalActivity started by DialogManager: " + isModal);
        // This check runs before the activity is attached to a dialog.
        Assert.state(isModal, "Modal Activities should be started using the DialogManager");

        synchronized (this) {
            modalDialog = ModalActivityDialog.attachActivity(intent, this);
        }

        logger.debug("ModalActivity has modalDialog");
    }

    @Override
    public void finish() {
        // Runs once per instance; later calls skip the loop but still run endModal and
        // super.finish.
        if (!finishing) {
            finishing = true;
            for (final int requestCode : activeRequestCodes) {
                // Only non-negative codes are passed to finishActivity.
                if (requestCode >= 0) {
                    finishActivity(requestCode);
                }
            }
        }

        if (isActiveModal()) {
            endModal();
        }

        super.finish();
    }

    protected synchronized void endModal() {
        // The null check makes repeated calls from finish and onDestroy hide the dialog only once.
        if (modalDialog != null) {
            modalDialog.hideDialog(result);
            modalDialog = null;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean doFinishOnPause() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Subclasses that return false from doFinishOnPause stay alive when paused.
        if (!finishing && doFinishOnPause()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that did not go through finish.
        if (isActiveModal()) {
            endModal();
        }
        super.onDestroy();
    }

    public synchronized boolean isActiveModal() {
        return modalDialog != null;
    }
}
