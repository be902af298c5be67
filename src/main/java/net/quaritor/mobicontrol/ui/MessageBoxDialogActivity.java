/*
 * Shows one managed alert dialog built from the MessageBoxParams parcel in the launching intent,
 * then finishes once a button or the back key is pressed, passing the chosen code to
 * setDialogResult. onCreate copies the parcel into fields, onPostCreate shows the dialog, and
 * onCreateDialog builds it from those fields, so the fields must be filled before the dialog is
 * created. When the parcel has a positive autoclose timeout, the timeout and its result code go to
 * the ModalActivity base. Each timer tick from the base then appends the remaining seconds to the
 * title. doFinishOnPause answers true once the base reports no time left.
 */
package net.quaritor.mobicontrol.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

/**
 * Shows a message box described by the "params" extra and reports the pressed button as the dialog result.
 */
public class MessageBoxDialogActivity extends ModalActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id is handed to the base
     * class.
     */
    private static final int DLG_MESSAGE_BOX = 1;
    /**
     * Countdowns above this many seconds are left out of the title; see updateTitle.
     */
    private static final int MAX_TIME_TO_BE_DISPLAYED = 30;

    private String message;
    private int icon;
    private int type;
    private String title;
    private boolean needsOKToClose;
    /**
     * The dialog built by newMessageBox, kept so later timer ticks can change its title; null
     * until onCreateDialog runs.
     */
    private Dialog dialog;

    @Inject
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInjector().injectMembers(this);

        // When relaunched from the recent tasks list, the activity opens Main and finishes instead
        // of showing the message again, and the fields keep their defaults.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(this, Main.class));
            finish();
        } else {
            final MessageBoxParams params = getIntent().getParcelableExtra("params");

            logger.debug("Got params: %s", params);

            this.message = params.getMessage();
            this.icon = params.getIconType().getResourceId();
            this.type = params.getType();
            String t = params.getTitle();
            // A null or empty title falls back to the application name.
            if (TextUtils.isEmpty(t)) {
                t = getString(R.string.app_name);
            }
            this.title = t;
            int timeout = params.getAutocloseTimeout();
            // A timeout of zero or less means the box stays until the user answers, which
            // doFinishOnPause learns through needsOKToClose.
            if (timeout > 0) {
                setDefaultTimeout(timeout);
                setTimeoutResultCode(params.getTimeoutResultCode());
                this.needsOKToClose = false;
            } else {
                this.needsOKToClose = true;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showDialog(DLG_MESSAGE_BOX);
    }

    @Override
    protected void onTimerTick(int timeLeft) {
        updateTitle(timeLeft);
    }

    /**
     * Example with title "Alert": 12 seconds left gives "Alert  12" with two spaces, while 45 or 0
     * seconds left gives plain "Alert". Nothing happens before the dialog exists.
     */
    private void updateTitle(int timeLeft) {
        if (dialog != null) {
            if (timeLeft > 0 && timeLeft <= MAX_TIME_TO_BE_DISPLAYED) {
                dialog.setTitle(title + "  " + timeLeft);
            } else {
                dialog.setTitle(title);
            }
        }
    }

    public void onOkClick(View view) {
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return (id == DLG_MESSAGE_BOX) ? newMessageBox() : super.onCreateDialog(id);
    }

    private Dialog newMessageBox() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setIcon(this.icon);

        // 4: yes/no message box, 32: ok/cancel message box
        if (this.type == 4) {
            buildYesNoButtons(builder);
        } else if (this.type == 32) {
            buildOKCancelButtons(builder);
        } else {
            // Any other type gets a single OK button that reports DialogInterface.BUTTON_POSITIVE,
            // the same code as the Yes and OK buttons.
            builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setDialogResult(DialogInterface.BUTTON_POSITIVE);
                    finish();
                }

            });
        }
        // The back key, on key-down, cancels the dialog and reports 0, the same code as the No and
        // Cancel buttons; returning true consumes the event so the default back handling does not
        // also run.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int action, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        setDialogResult(0);
                        finish();
                        result = true;
                    }
                }
                return result;
            }
        });
        // Stored before returning so updateTitle and the key listener can reach the dialog.
        this.dialog = builder.create();
        return dialog;
    }

    private void buildOKCancelButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setDialogResult(DialogInterface.BUTTON_POSITIVE);
                finish();
            }
        });
        builder.setNegativeButton(R.string.str_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setDialogResult(0);
                finish();
            }
        });
    }

    private void buildYesNoButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logger.debug("[MessageBoxDialogActivity] OK button pressed, closing dialog");
                dialog.dismiss();
                setDialogResult(DialogInterface.BUTTON_POSITIVE);
                finish();
            }

        });
        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logger.debug("[MessageBoxDialogActivity] cancel button pressed, closing dialog");
                dialog.cancel();
                setDialogResult(0);
                finish();
            }
        });
    }


    @Override
    protected boolean doFinishOnPause() {
        // True only when an autoclose timeout was set and the base reports no time left; with a
        // 10-second timeout and 3 seconds remaining it returns false.
        return !this.needsOKToClose && getTimeLeft() <= 0;
    }
}
