package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.Collections;

import net.quaritor.SotiApplication;
import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.Constants;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Runs an enrollment for the enrollment screen: it keeps what the form gathered in the settings,
 * has the agent service connect to the deployment server and follows the server's answer. Once
 * the server reports the device enrolled, the agent's main screen opens and the enrollment screen
 * closes; a failure is shown on the screen.
 */
public class BaseEnrollmentActivityController implements MessageListener {
    static final String ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
    static final String ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
    static final String ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";

    static final StorageKey SITE_NAME = StorageKey.forSectionAndKey("Info", "SiteName");
    static final StorageKey DEVICE_CLASS = StorageKey.forSectionAndKey("Device", "DeviceClass");
    static final StorageKey UNENROLLED_BY_ADMIN = StorageKey.forSectionAndKey("Device", "UnenrolledByAdmin");

    private static final String[] DESTINATIONS = {ENROLLMENT_OK, ENROLLMENT_FAILED, ENROLLMENT_MISMATCHED,
            SotiApplication.CONNECTION_STATE_CHANGED};

    private final ConnectionSettings connectionSettings;
    private final SettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final Logger logger;
    private volatile Activity activity;
    private volatile boolean enrolling;

    @Inject
    public BaseEnrollmentActivityController(final ConnectionSettings connectionSettings,
                                            final SettingsStorage settingsStorage, final MessageBus messageBus,
                                            final Logger logger) {
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        for (final String destination : DESTINATIONS) {
            messageBus.registerListener(destination, this);
        }
    }

    public void onDestroy() {
        for (final String destination : DESTINATIONS) {
            messageBus.unregisterListener(destination, this);
        }
        activity = null;
    }

    public boolean isUnEnrolledByAdmin() {
        return settingsStorage.getValue(UNENROLLED_BY_ADMIN).getBoolean().or(false);
    }

    public void removeUnenrolledByAdmin() {
        settingsStorage.deleteKey(UNENROLLED_BY_ADMIN);
    }

    /**
     * The enrollment id goes to the deployment servers the agent already knows.
     */
    public void onIdEnrollment(final EnrollmentModel model) {
        logger.info("[BaseEnrollmentActivityController][onIdEnrollment] %s", model);
        settingsStorage.setValue(Constants.FULL_ENROLMENT_ID, StorageValue.fromString(model.getEnrollmentId()));
        if (connectionSettings.getDeploymentServers().isEmpty()) {
            showError(activity.getString(R.string.EnrollmentConnectionFailed));
        } else {
            startEnrollment();
        }
    }

    public void onDeploymentServerEnrollment(final EnrollmentModel model) {
        logger.info("[BaseEnrollmentActivityController][onDeploymentServerEnrollment] %s", model);
        connectionSettings.setDeploymentServers(Collections.singletonList(model.getDeploymentServer()));
        settingsStorage.setValue(SITE_NAME, StorageValue.fromString(model.getSiteName()));
        settingsStorage.setValue(DEVICE_CLASS, StorageValue.fromString(model.getDeviceClass()));
        startEnrollment();
    }

    private void startEnrollment() {
        enrolling = true;
        connectionSettings.setDisableAutoReconnect(false);
        showStatus(activity.getString(R.string.EnrollmentProgressText));
        messageBus.sendMessageSilently(ServiceCommand.CONNECT.asMessage());
    }

    public void showError(final String message) {
        logger.warn("[BaseEnrollmentActivityController][showError] %s", message);
        showStatus(message);
    }

    private void showStatus(final String text) {
        final Activity current = activity;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TextView status = (TextView) current.findViewById(R.id.EnrollmentStatus);
                    status.setText(text);
                    status.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void receive(final Message message) {
        final Activity current = activity;
        if (current == null) {
            return;
        }
        if (message.isSameDestination(ENROLLMENT_OK)) {
            enrolling = false;
            openMainScreen(current);
        } else if (message.isSameDestination(ENROLLMENT_FAILED)) {
            enrolling = false;
            showError(current.getString(R.string.enrollment_id_not_found));
        } else if (message.isSameDestination(ENROLLMENT_MISMATCHED)) {
            enrolling = false;
            showError(current.getString(R.string.enrollment_method_mismatch));
        } else if (enrolling && message.isSameDestination(SotiApplication.CONNECTION_STATE_CHANGED)
                && ConnectionStatus.DISCONNECT.name().equals(message.getAction())) {
            enrolling = false;
            showError(current.getString(R.string.EnrollmentConnectionFailed));
        }
    }

    private void openMainScreen(final Activity current) {
        logger.info("[BaseEnrollmentActivityController][openMainScreen] enrolled");
        final Intent main = current.getPackageManager().getLaunchIntentForPackage(current.getPackageName());
        if (main != null) {
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            current.startActivity(main);
        }
        current.finish();
    }
}
