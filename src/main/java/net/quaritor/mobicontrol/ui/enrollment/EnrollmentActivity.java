/*
 * Runs the enrollment screen. After member injection it sets the layout and gives the activity to
 * the controller and the form. It then acts as the form's listener, passing validation errors and
 * the two kinds of enrollment result on to the controller. Each time it resumes, it runs checks
 * that may each show a dialog: compatibility mode, a non-primary user, another agent alongside the
 * installer, and an unenrollment done by the administrator. The menu key toggles a popup whose
 * added entry opens the event log. The form's state is written to the instance bundle and handed
 * back to the form's onCreate when the activity is recreated.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.multiuser.MultiUserService;
import net.quaritor.mobicontrol.ui.EventLogActivity;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;

public class EnrollmentActivity extends Activity implements EnrollmentFormListener {

    @Inject
    private Logger logger;

    @Inject
    private BaseEnrollmentActivityController enrollmentController;

    @Inject
    private EnrollmentForm enrollmentForm;

    @Inject
    private CommunicationManager communicationManager;

    @Inject
    private DiscoveryManager discoveryManager;

    /**
     * Built by initPopupMenu at the end of onCreate and toggled from dispatchKeyEvent; it is null
     * until then.
     */
    private PopupMenu popupMenu;

    @Inject
    private ApplicationManager applicationManager;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    private AgentConfigurationManager agentConfigurationManager;
    
    @Inject
    private MultiUserService multiUserService;

    @Inject
    private AgentManager agentManager;
    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Asks only for the single most recent task so the log names whatever activity is on top
        // as this one pauses; the empty check covers a call that returns no tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        logger.debug("Enrollment Activity OnPause:" + componentInfo.getClassName() + componentInfo.hashCode());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields marked for injection stay null until this call, so it must come before every use
        // of them below.
        BaseApplication.getInjector().injectMembers(this);

        // The layout must be set before findViewById can find the logo view.
        setContentView(R.layout.enrollment);

        // In the installer, the logo is swapped, and the communication manager connects during
        // creation if the agent already has a configuration.
        if (discoveryManager.isThisInstaller()) {
            ImageView logo = (ImageView) findViewById(R.id.mobiLogo);
            logo.setImageResource(R.drawable.installerlogo);

            if (agentManager.isConfigured()) {
                logger.debug("[EnrollmentActivity] Start with McSetup file");
                communicationManager.connect();
            }

        }

        // The controller is set up before the form, and the form gets the saved bundle plus this
        // activity as its listener, so its callbacks arrive in the methods below.
        enrollmentController.onCreate(this);
        enrollmentForm.onCreate(this, savedInstanceState, this);

        logger.debug("[EnrollmentActivity] onCreate() Intent that started activity:" + getIntent().toString());
        initPopupMenu();

    }

    private void initPopupMenu() {
        popupMenu = new PopupMenu(this) {

            @Override
            protected List<Button> onCreatePopupMenu() {
                // Keeps the base class's entries and appends one button labelled with the log tab
                // string.
                List<Button> menuItems = super.onCreatePopupMenu();
                // Adds a menu entry that opens the event log
                Button logButton = new Button(getContext());
                logButton.setText(EnrollmentActivity.this.getString(R.string.str_tab_log));
                menuItems.add(logButton);
                return menuItems;
            }

            @Override
            protected void onMenuItemSelected(View item) {
                // Whichever item is picked, the base handling runs first and then the event log
                // activity starts.
                super.onMenuItemSelected(item);
                EnrollmentActivity.this.startActivity(new Intent(EnrollmentActivity.this.getApplicationContext(), EventLogActivity.class));

            }

        };

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsumed = true;

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Only the release of the menu key toggles the popup and counts as consumed; its press and
        // every other key go to the default dispatch, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {

            popupMenu.togglePopupMenu();

        } else
            isConsumed = super.dispatchKeyEvent(event);

        return isConsumed;

    }

    @Override
    public void finish() {
        // Logged so that every finish, including those from the dialog buttons below, shows in the
        // log.
        logger.debug("[EnrollmentActivity] finish() called");
        super.finish();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        Intent i = getIntent();

        logger.debug("[EnrollmentActivity] onPostResume() Intent that started activity:" + i.toString());

        // These checks run on every resume, not just the first, so a dialog whose condition still
        // holds is shown again each time, and several can appear together in this order.
        checkForCompatibilityMode();

        checkMultiUserCompatibility();

        if (discoveryManager.isThisInstaller()) {
            logger.debug("[EnrollmentActivity] This is installer");

            checkForConcurrentGenericAgent();

        }

        checkForUnenrolledByAdmin();
    }

	private void checkForUnenrolledByAdmin() {
		// The flag is cleared right after the dialog is shown, so the message appears once per
		// administrator unenrollment; OK only dismisses it and leaves the activity open.
		if(enrollmentController.isUnEnrolledByAdmin()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
            alertBuilder.setMessage(getString(R.string.unenrolled_by_admin));
            alertBuilder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }
            });

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
            enrollmentController.removeUnenrolledByAdmin();            
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form writes its fields into the bundle that onCreate later passes back to
        // enrollmentForm.onCreate.
        enrollmentForm.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the controller release whatever it set up in its onCreate.
        enrollmentController.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which finishes the activity, is not called here; what back
        // does is left to the form.
        enrollmentForm.onBackPressed();
    }

    @Override
    public void onValidationError(String message) {
        // The form's validation messages are shown through the controller.
        enrollmentController.showError(message);
    }

    @Override
    public void onIdEnrollment(EnrollmentModel enrollmentResults) {
        enrollmentController.onIdEnrollment(enrollmentResults);
    }

    @Override
    public void onDeploymentServerEnrollment(EnrollmentModel enrollmentResults) {
        enrollmentController.onDeploymentServerEnrollment(enrollmentResults);
    }


    private void showCancelBox() {
        // The dialog's only button, Close, finishes the activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        alertBuilder.setMessage(R.string.detecting_anther_agent_message);
        alertBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void checkForConcurrentGenericAgent() {
        // Reached only in the installer; the bundle id of the detected agent is logged before the
        // dialog is shown.
        if (discoveryManager.isAgentInstalled()) {
            logger.debug("[EnrollmentActivity] Show cancel box another agent has been installed %s", discoveryManager.getInstalledAgentBundleId());
            showCancelBox();
            return;
        }

    }

    private void checkForCompatibilityMode() {
        // Reads the MDM kind of the active agent configuration; in compatibility mode the user
        // sees a certificate mismatch message and can either close the screen or uninstall the
        // app.
        if (agentConfigurationManager.getActive().getMdm() == Mdm.COMPATIBILITY) {
            logger.debug("Compatibility mode found, launching message box " + this.getClass().toString());

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
            alertBuilder.setMessage(getString(R.string.discovery_certificate_mismatch));
            alertBuilder.setPositiveButton(getString(R.string.messagebox_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertBuilder.setNegativeButton(getString(R.string.str_uninstallApp), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Android will not uninstall a package that is an active device administrator,
                    // so admin rights are dropped first; the delete intent then targets this app
                    // through a URI of the form package:<own package name>.
                    if (deviceAdministrationManager.isAdminActive()) {
                        deviceAdministrationManager.disableAdmin();
                    }

                    Uri packageURI = Uri.parse(String.format("package:%s", getPackageName()));
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(uninstallIntent);
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
            return;
        }
    }
    private void checkMultiUserCompatibility(){
    	// For a non-primary user the screen cannot continue: Close cancels the dialog, and the
    	// cancel listener, which also runs when back cancels it, dismisses it and finishes the
    	// activity.
    	if(!multiUserService.isCurrentUserPrimary()){
    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
    		alertBuilder.setMessage(R.string.non_primary_user_not_supported);
    		alertBuilder.setPositiveButton(R.string.close,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
    		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
    		alertBuilder.show();
    	}
    }
}
