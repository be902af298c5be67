/*
 * Asks the user to grant device-administrator rights to the app's admin component and reacts to
 * their answer. onCreate injects dependencies and passes the launching intent's action to
 * applyAdmin, and onNewIntent does the same for later intents delivered to the running activity.
 * applyAdmin opens the system "add device admin" screen only when the action matches and admin is
 * not yet active. The answer returns to onActivityResult under DEVICE_ADMIN_ACTION: success clears
 * the admin notification, anything else posts a cancel message, and the activity then finishes.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class ActivateAdminActivity extends Activity {

    /**
     * Request code that ties the system admin screen's result back to the branch in
     * onActivityResult.
     */
    public static final int DEVICE_ADMIN_ACTION = 1;

    @Inject
    @Admin
    private ComponentName deviceAdmin;

    @Inject
    private MessageBus messageBus;

    @Inject
    private Logger logger;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    private AdminNotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before the logger call below, since every injected field is null
        // until then.
        BaseApplication.getInjector()
                .injectMembers(this);

        logger.debug("[ActivateAdminActivity][onCreate] calling applyAdmin");
        applyAdmin(getIntent().getAction());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.debug("[ActivateAdminActivity][onNewIntent] - begin");
        super.onNewIntent(intent);

        final String action = intent.getAction();
        logger.debug("[ActivateAdminActivity][onNewIntent] - action: %s", action);
        applyAdmin(action);
        logger.debug("[ActivateAdminActivity][onNewIntent] - end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DEVICE_ADMIN_ACTION) {
            if (resultCode == RESULT_OK) {
                logger.info("[ActivateAdminActivity][onActivityResult] User enabled DeviceAdmin");
                notificationManager.removeNotification();
            } else {
                logger.info("[ActivateAdminActivity][onActivityResult] User rejected DeviceAdmin");
                // Any non-OK result counts as a rejection, including the user backing out of the
                // system screen.
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.admin.onEnableCanceled");
                if (data != null) {
                    logger.info("[ActivateAdminActivity][onActivityResult] User disabled DeviceAdmin: %s %s %s", data.getAction(), data.getCategories(), resultCode);
                } else {
                    logger.info("[ActivateAdminActivity][onActivityResult] User disabled DeviceAdmin %s", resultCode);
                }
            }
            // Reached after either outcome, so the activity closes once the admin prompt is
            // answered; other request codes go to the superclass untouched.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void applyAdmin(final String action) {
        logger.debug("[ActivateAdminActivity][applyAdmin] - started - action: %s", action);
        // The action must be the app's package name followed by ".DEVICE_ADMIN", and the null
        // check keeps intents without an action from throwing. When admin is already active,
        // nothing is started and the activity is not finished here.
        if (action != null && action.equals(getApplicationContext().getPackageName() + ".DEVICE_ADMIN") && !deviceAdministrationManager.isAdminActive()) {
            startDeviceAdminIntent();
        }
    }

    private void startDeviceAdminIntent() {
        // The extras name the admin component to activate and give the explanation text shown on
        // the system screen.
        Intent devAdminIntent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        devAdminIntent.putExtra("android.app.extra.DEVICE_ADMIN", deviceAdmin);
        devAdminIntent.putExtra("android.app.extra.ADD_EXPLANATION", getString(R.string.device_admin_description));
        startActivityForResult(devAdminIntent, DEVICE_ADMIN_ACTION);
    }
}
