/*
 * Asks the user to set a new device password meeting the active password policy, reusing the
 * shared policy dialog flow. The title comes from the PASSWORD_STATUS extra and the body from the
 * policy's warning text. Dismissing or cancelling the box opens the system set-new-password screen
 * instead of simply closing. The activity finishes right away when the active policy's quality is
 * UNSPECIFIED. getSystemActivityDescriptors lists the component names of the lock-setup settings
 * screens.
 */
package net.quaritor.mobicontrol.ui;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.common.R;

public class PasswordPolicyDialogActivity extends SystemUiPolicyDialogActivity {

    /**
     * Intent extra key holding one of the status codes below.
     */
    public static final String PASSWORD_STATUS = "password_status";
    public static final int PASSWORD_AGE_OK = 0;
    public static final int PASSWORD_EXPIRING = 1;
    public static final int PASSWORD_EXPIRED = 2;
	public static final int PASSWORD_ADMIN_PROMPT_CHANGE = 3;

    @Inject
    private PasswordPolicyManager passwordPolicyManager;

    @Override
    protected boolean doFinishOnPause() {
        return true;
    }

    @Override
    protected void setTextMessages(MessageBoxDialog msg) {

        // A missing status extra reads as 0, which is PASSWORD_AGE_OK; an unknown code leaves the
        // dialog's own title in place.
        final int status = getIntent().getExtras().getInt(PASSWORD_STATUS);
        String title = null;

        if (status == PASSWORD_AGE_OK) {
            title = getString(R.string.str_passwordpolicydialog_title);
        } else if (status == PASSWORD_EXPIRING) {
            title = getString(R.string.str_passwordexpiringdialog_title);
        } else if (status == PASSWORD_EXPIRED) {
            title = getString(R.string.str_passwordexpireddialog_title);
        } else if (status == PASSWORD_ADMIN_PROMPT_CHANGE) {
	        title = getString(R.string.str_passwordchangedialog_title);
        }

        if (title != null) {
            msg.setTitle(title);
        }

        // The policy text is appended straight after the fixed content string, with no separator
        // added here.
        final String message = getString(R.string.str_passwordpolicydialog_content) + getAuthenticationPolicy();

        msg.setMessage(message);
    }

    @Override
    protected void setMessageBoxHandler(MessageBoxDialog msg) {

        // Replaces the base handlers, so dismissing does not finish the activity; it starts the
        // set-new-password screen instead, unless the activity is already finishing.
        msg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    // SINGLE_TOP with CLEAR_TOP brings an existing password screen in this task
                    // back to the top rather than stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The state is recorded before startActivity so it is already set when the
                    // system screen opens.
                    setSystemActivityState(SystemUiPolicyDialogActivity.SystemActivityState.SYSTEM_ACTIVITY_STARTED);
                    startActivity(intent);
                }
            }
        });

        msg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling, for example with the back key, only dismisses, which runs the
                // dismiss listener above and so also opens the password screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the active policy on each call and returns its user-facing warning text.
     */
    public String getAuthenticationPolicy() {
        final String sPolicy;

        final PasswordPolicy passwordPolicy = passwordPolicyManager.getActivePolicy();
        getLogger().debug("[*] current policy [%s]", passwordPolicy.getPasswordQuality());
        sPolicy = passwordPolicy.getWarningText(this);
        getLogger().debug("[*] sPolicy [%s]", sPolicy);

        return sPolicy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);

        // make sure that our policy is not UNSPECIFIED - if it is - exit this dialog
        final PasswordPolicy passwordPolicy = passwordPolicyManager.getActivePolicy();
        if (passwordPolicy.getPasswordQuality() == DefaultPasswordQuality.UNSPECIFIED) {
            finish();
        }
    }


    @Override
    public List<String> getSystemActivityDescriptors() {
        // Each entry uses the ComponentInfo{package/class} text form of a component name and
        // covers the lock screen settings and face unlock setup screens.
        final List<String> descriptors = new LinkedList<String>();

        // Lock screen security settings
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ConfirmLockPassword}");

        // Add Face Unlock security activities
        descriptors.add("ComponentInfo{com.android.facelock/com.android.facelock.FaceLockTutorial}");
        descriptors.add("ComponentInfo{com.android.facelock/com.android.facelock.SetupFaceLock}");

        return descriptors;
    }
}
