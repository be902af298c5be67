/*
 * Two-step dialog that asks for a new device password, asks for it again, and resets the device
 * password once both entries match. PasswordValidator watches the field. In step 1 it checks the
 * text against the active password policy, and in step 2 it compares the text with firstPassword.
 * In both steps it turns the OK button on or off and shows the reason in the warning view.
 * onOkClick either stores the first entry and moves to step 2, or hands the confirmed text to
 * PasswordPolicyManager.resetPassword.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class DevicePasswordDialogActivity extends Activity {
    private EditText devicePassword;
    private TextView passwordLabel;
    private TextView passwordWarning;
    private Button okButton;
    private String firstPassword;
    @Inject
    private Logger logger;
    @Inject
    private PasswordPolicyManager passwordPolicyManager;
    /**
     * Created with the activity, but its checks read step, firstPassword and the views, so it must
     * not run before onCreate has found them.
     */
    private final PasswordValidator passwordValidator = new PasswordValidator();

    /**
     * This is 1 while the first entry is typed and 2 once that entry has been stored for
     * confirmation; it never goes back to 1.
     */
    private int step = 1;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        BaseApplication.getInjector().injectMembers(this);
        setContentView(R.layout.device_password_dialog);
        devicePassword = (EditText) findViewById(R.id.txtDevicePassword);
        devicePassword.addTextChangedListener(passwordValidator);
        passwordLabel = (TextView) findViewById(R.id.txt_password_label);
        passwordWarning = (TextView) findViewById(R.id.device_password_warning);
        okButton = (Button) findViewById(R.id.cs_ok_btn);
        okButton.setEnabled(false);
        // Runs the validator once on the initial text, so the OK button and warning match it
        // before any typing; this call needs the views found above.
        passwordValidator.afterTextChanged(devicePassword.getText());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume keeps the current step and firstPassword as they were.
    }

    public void onOkClick(View okBtn) {
        if (step == 1) {
            firstPassword = devicePassword.getText().toString();
            // Clearing the field fires the validator while step is still 1, so the empty text is
            // checked against the policy; the match check applies from the next edit on.
            devicePassword.setText("");
            passwordLabel.setText(R.string.txt_confirm_device_password);
            step++;
        } else {
            resetPassword();
        }
    }

    private void resetPassword() {
        try {
            // In step 2 the OK button is enabled only when this text equals firstPassword, so the
            // confirmed entry is what gets set.
            passwordPolicyManager.resetPassword(devicePassword.getText().toString());
        } catch (PasswordPolicyException e) {
            logger.error("[DevicePasswordDialogActivity][onOkClick] Failed to reset password", e);
            passwordWarning.setText(e.getMessage());
            passwordWarning.setVisibility(View.VISIBLE);
            return;
        }

        // The dialog closes only when the reset succeeds; a failure is shown in the warning.
        finish();
    }

    public void onCancelClick(View cancelBtn) {
        finish();
    }

    private class PasswordValidator implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String password = editable.toString();
            if (step < 2) {
                PasswordPolicy policy = passwordPolicyManager.getActivePolicy();
                boolean isValid = policy.isPasswordSatisfactory(password);
                passwordWarning.setVisibility(isValid ? View.GONE : View.VISIBLE);
                if (isValid) {
                    onPasswordOk();
                } else {
                    // The policy supplies a readable reason for the rejection, which becomes the
                    // warning text.
                    onBadPassword(policy.getPasswordFailedReason(DevicePasswordDialogActivity.this, password));
                }
            } else {
                // compareTo is 0 only for identical strings, so any difference, or no stored first
                // entry, keeps OK disabled.
                if (firstPassword == null || password.compareTo(firstPassword) != 0) {
                    onBadPassword(DevicePasswordDialogActivity.this.getString(R.string.passwords_doesnt_match));
                } else {
                    onPasswordOk();
                }
            }
        }

        private void onPasswordOk() {
            passwordWarning.setVisibility(View.GONE);
            okButton.setEnabled(true);
        }

        private void onBadPassword(String passwordFailedReason) {
            passwordWarning.setText(passwordFailedReason);
            passwordWarning.setVisibility(View.VISIBLE);
            okButton.setEnabled(false);
        }
    }
}
