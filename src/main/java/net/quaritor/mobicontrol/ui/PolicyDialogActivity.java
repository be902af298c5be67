/*
 * Base for activities whose whole content is one MessageBoxDialog. onCreate injects the logger and
 * sets the dialog layout, and onPostCreate shows the managed dialog. onCreateDialog builds it by
 * asking the subclass for its texts before attaching the close handlers. By default, cancelling or
 * dismissing the box finishes the activity, with onMessageBoxClosing called first on dismiss;
 * subclasses may replace the handlers.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

public abstract class PolicyDialogActivity extends ModalActivity {

    private static final int DIALOG = 0;

    @Inject
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInjector().injectMembers(this);

        getLogger().debug("[*] onCreate");

        setContentView(R.layout.dialog_activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showDialog(DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return (id == DIALOG) ? getDialog() : super.onCreateDialog(id);
    }

    /**
     * Texts are set before handlers; a subclass that overrides setMessageBoxHandler without
     * calling super loses the default finishing behaviour.
     */
    private MessageBoxDialog getDialog() {
        MessageBoxDialog msg = new MessageBoxDialog(this);
        setTextMessages(msg);
        setMessageBoxHandler(msg);
        return msg;
    }

    protected void setMessageBoxHandler(MessageBoxDialog msg) {
        msg.setOnDismissListener(new InternalOnDismissListener());
        msg.setOnCancelListener(new InternalOnCancelListener());
    }

    /**
     * Called when dialog closes.
     * Override this, if needed
     */
    protected void onMessageBoxClosing() {
        // Default callback that does nothing
    }

    protected Logger getLogger() {
        return this.logger;
    }

    protected abstract void setTextMessages(MessageBoxDialog msg);

    protected class InternalOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing here also fires the dismiss listener, which calls onMessageBoxClosing
            // before finish.
            dialog.dismiss();
            finish();
        }
    }

    protected class InternalOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            onMessageBoxClosing();
            dialog.dismiss();
            finish();
        }
    }

}
