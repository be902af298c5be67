/*
 * Shows a prompt asking the user to unlock credential storage so that pending VPN settings can be
 * applied, and closes at once when the VPN processor reports that no unlock is needed. Dismissing
 * the prompt sets the system activity state to started and asks the credential storage manager for
 * an unlock; if that request returns false, the state goes back to closed. When the activity is
 * destroyed and storage is unlocked by then, the VPN settings are applied, and an apply failure is
 * only logged.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.cert.CredentialStorageManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.ui.MessageBoxDialog;
import net.quaritor.mobicontrol.ui.SystemUiPolicyDialogActivity;

public class VpnPolicyDialogActivity extends SystemUiPolicyDialogActivity {

    @Inject
    private VpnSettingsProcessor vpnProcessor;

    @Inject
    private CredentialStorageManager credentialStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate, and it must come before the vpnProcessor check
        // below because both injected fields are null until then.
        BaseApplication.getInjector().injectMembers(this);

        if (!vpnProcessor.needsCredentialUnlock()) {
            // finish() does not return from onCreate. It leads to onDestroy, which still applies
            // the settings if storage happens to be unlocked already.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (credentialStorageManager.isCredentialStorageUnlocked()) {
                getLogger().debug("Vpn Policy Dialog successfully unlocked credential storage");
                vpnProcessor.apply();
            }
        } catch (FeatureProcessorException e) {
            getLogger().error("Error applying VPN settings policies: " + e);
        }
        // super.onDestroy runs after the apply attempt even when a FeatureProcessorException was
        // caught.
        super.onDestroy();
    }

    @Override
    public List<String> getSystemActivityDescriptors() {
        // These are the Settings component names handed to the base class for the security and
        // lock-screen screens that the unlock flow may open.
        List<String> descriptors = new LinkedList<String>();
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}");
        descriptors.add("ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}");

        return descriptors;
    }

    @Override
    protected void setTextMessages(MessageBoxDialog msg) {
        msg.setTitle(getString(R.string.str_vpn_password_title));
        msg.setMessage(getString(R.string.str_vpn_password_message));
    }

    @Override
    protected void setMessageBoxHandler(MessageBoxDialog msg) {
        msg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The state is set to started before the unlock request, so the base class already
                // treats a system screen as open while the request runs.
                setSystemActivityState(SystemActivityState.SYSTEM_ACTIVITY_STARTED);
                if (!credentialStorageManager.requestUnlock()) {
                    setSystemActivityState(SystemActivityState.SYSTEM_ACTIVITY_CLOSED);
                }
            }

        });

        msg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel is turned into a dismiss so that backing out of the prompt still
                // reaches the unlock request in the dismiss listener.
                dialog.dismiss();
            }

        });
    }
}
