package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The fields of the enrollment screen. The first field takes an enrollment id (letters and digits)
 * or the address of a deployment server (host:port); a server address also needs the site name and
 * the device class. The Enroll button checks the input and hands it to the listener.
 */
public class EnrollmentForm {
    static final String STATE_INPUT = "enrollment_input";
    static final String STATE_SITE = "enrollment_site";
    static final String STATE_DEVICE_CLASS = "enrollment_device_class";

    private static final Pattern ENROLLMENT_ID = Pattern.compile("[A-Za-z0-9]+");
    private static final Pattern SERVER_ADDRESS = Pattern.compile("[A-Za-z0-9.\\-]+:\\d{1,5}");

    private final Logger logger;
    private Activity activity;
    private EditText inputField;
    private EditText siteNameField;
    private EditText deviceClassField;
    private EnrollmentFormListener listener;

    @Inject
    public EnrollmentForm(final Logger logger) {
        this.logger = logger;
    }

    public void onCreate(final Activity activity, final Bundle savedState, final EnrollmentFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        inputField = (EditText) activity.findViewById(R.id.EnrollmentIdField);
        siteNameField = (EditText) activity.findViewById(R.id.EnrollmentSiteName);
        deviceClassField = (EditText) activity.findViewById(R.id.EnrollmentDeviceClass);
        if (savedState != null) {
            inputField.setText(savedState.getString(STATE_INPUT));
            siteNameField.setText(savedState.getString(STATE_SITE));
            deviceClassField.setText(savedState.getString(STATE_DEVICE_CLASS));
        }
        final Button enrollButton = (Button) activity.findViewById(R.id.EnrollmentBtn);
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String input = textOf(inputField);
        logger.debug("[EnrollmentForm][submit] input [%s]", input);
        if (ENROLLMENT_ID.matcher(input).matches()) {
            listener.onIdEnrollment(EnrollmentModel.forEnrollmentId(input));
        } else if (SERVER_ADDRESS.matcher(input).matches()) {
            final String siteName = textOf(siteNameField);
            final String deviceClass = textOf(deviceClassField);
            if (TextUtils.isEmpty(siteName)) {
                listener.onValidationError(activity.getString(R.string.EnrollmentMissingSiteName));
            } else if (TextUtils.isEmpty(deviceClass)) {
                listener.onValidationError(activity.getString(R.string.EnrollmentMissingDeviceClass));
            } else {
                listener.onDeploymentServerEnrollment(EnrollmentModel.forDeploymentServer(input, siteName, deviceClass));
            }
        } else {
            listener.onValidationError(activity.getString(R.string.EnrollmentWrongInput));
        }
    }

    private static String textOf(final EditText field) {
        return field.getText().toString().trim();
    }

    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(STATE_INPUT, textOf(inputField));
        outState.putString(STATE_SITE, textOf(siteNameField));
        outState.putString(STATE_DEVICE_CLASS, textOf(deviceClassField));
    }

    /**
     * The enrollment screen stays; back only sends the agent's task behind the others.
     */
    public void onBackPressed() {
        activity.moveTaskToBack(true);
    }
}
