/*
 * Shows the terms-and-conditions page from the stored link in a WebView and records the user's
 * accept or reject decision. onCreate injects dependencies and builds the timeout handler and the
 * error dialog. initializeUI then wires the checkbox and buttons and starts loading the page with
 * a 30-second timeout message, which TCClient cancels when the page finishes or replaces with the
 * error dialog on load or SSL failure. Accepting stores the decision, advances the agent state and
 * opens Main. Rejecting either starts unenrollment behind a progress dialog or marks
 * post-enrollment terms rejected. onResume and onPause keep the stored visibility flag matched to
 * the activity.
 */
package net.quaritor.mobicontrol.tnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.hardware.DefaultNetworkInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.Main;

/**
 * T&C foreground activity
 */
public class TcActivity extends Activity {
	
	@Inject
	private TcStorage storage;
	@Inject
	private Logger logger;
	@Inject
	private MessageBus messageBus;
	@Inject
	private TcNotificationManager tcNotificationManager;
	@Inject
	private DefaultNetworkInfo defaultNetworkInfo;
	private Button acceptButton;
	private WebView webView;
	private Handler timeoutHandler;
	private ProgressBar progressIndicator;
	private Dialog criticalErrorDialog;
	private ProgressDialog cancelEnrollmentProgress;
		
	private static final int MSG_TIMEOUT = 1;
	/**
	 * Delay in milliseconds passed to sendEmptyMessageDelayed, so 30000 gives the page 30 seconds
	 * to finish loading before the error dialog appears.
	 */
	private static final int TC_CONTENT_LOAD_TIMEOUT = 30000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnc_activity);
		// Injection must happen before initializeUI, which reads storage, logger and
		// defaultNetworkInfo; otherwise those fields are null and the resulting exception is
		// swallowed by initializeUI's catch.
		BaseApplication.getInjector().injectMembers(this);
		progressIndicator = (ProgressBar) findViewById(R.id.tc_progress);
		
		// Created in onCreate on the UI thread, so the timeout callback also runs there and may
		// touch webView and show dialogs.
		timeoutHandler = new Handler(new ErrorHandlerCallback());
		criticalErrorDialog = createCriticalErrorDialog();
		initializeUI();
	}
	
	private class ErrorHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(final Message msg) {
			// Any message other than MSG_TIMEOUT returns false so the Handler treats it as
			// unhandled.
			boolean processed = true;
			if (msg.what == MSG_TIMEOUT) {				
				webView.stopLoading();
				showErrorDialog();
			} else {
				processed = false;
			}
			return processed;
		}
	}

	/**
	 * The isShowing check keeps a timeout, an SSL error and a load error from each stacking their
	 * own dialog. The null check rebuilds the dialog after removeCriticalErrorDialog has cleared
	 * it.
	 */
	private void showErrorDialog() {
		if (criticalErrorDialog == null) {
			criticalErrorDialog = createCriticalErrorDialog();
		}
		if (!criticalErrorDialog.isShowing()) {
			criticalErrorDialog.show();
		}
	}

	private void initializeUI() {
		try {
			CheckBox agreedCheckBox = (CheckBox) findViewById(R.id.tnc_checkbox);
			acceptButton = (Button) findViewById(R.id.tnc_accept_button);
			Button rejectButton = (Button) findViewById(R.id.tnc_reject_button);

			webView = (WebView) findViewById(R.id.tnc_content_textview);
			webView.setWebViewClient(new TCClient());
			webView.getSettings().setJavaScriptEnabled(false);
			webView.getSettings().setDomStorageEnabled(false);
			webView.getSettings().setSupportZoom(false);
			// The page stays hidden behind the progress bar until onPageFinished swaps their
			// visibility.
			webView.setVisibility(View.GONE);

			// Terms that are already accepted are shown read-only, with no checkbox or buttons.
			if (storage.getState().equals(TcState.ACCEPTED)) {
				agreedCheckBox.setVisibility(View.GONE);
				acceptButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			}

			agreedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					acceptButton.setEnabled(isChecked);
					logger.debug("[TcActivity][onCheckedChanged] check box is: " + Boolean.toString(isChecked));
				}
			});
			// Accept stays disabled until the checkbox is ticked, and unticking disables it again.
			acceptButton.setEnabled(false);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					logger.debug("[TcActivity][onClick] accept clicked");
					acceptClicked();
				}
			});
			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					logger.debug("[TcActivity][onClick] reject clicked");
					rejectClicked();
				}
			});

			String tcUrl = storage.getLink();
			logger.debug("[TcActivity] tc link [%s]", tcUrl);

			// Storage returns an empty string when no link is set. In that case nothing loads, no
			// timeout is scheduled and the progress bar stays visible.
			if (!TextUtils.isEmpty(tcUrl)) {
				if (this.defaultNetworkInfo.isNetworkAvailable()) {
					webView.loadUrl(tcUrl);
					timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TC_CONTENT_LOAD_TIMEOUT);  // TC content load timeout
				} else {
					logger.debug("[TcActivity] No connection for showing T&C!!");					
					final Toast noConnectionToast = Toast.makeText(TcActivity.this, R.string.tc_no_connection, Toast.LENGTH_LONG);
					noConnectionToast.show();
					
					// Without a network, a user who has already accepted just leaves. Anyone else
					// gets the error dialog, whose OK button finishes the activity.
					if (storage.getState().equals(TcState.ACCEPTED)) {
						finish();
					} else {
						showErrorDialog();
					}
				}
			}
		} catch (Exception ex) {
			// Any setup failure is only logged, leaving the activity with whatever part of the UI
			// was wired before the exception.
			logger.error("[TcActivity] Exception problem: ", ex);			
		}
	}

	private Dialog createCriticalErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.tc_content_fetch_error);
		// The dialog cannot be dismissed with back or an outside touch, so the OK button, which
		// also finishes the activity, is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.messagebox_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				finish();
			}
		});
		return builder.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so that isTcVisible in storage is true only while this activity is
		// in the foreground.
		storage.setTCVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		storage.setTCVisible(false);
	}

	private class TCClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Followed links load inside this WebView, and returning true tells WebView the
			// navigation was handled here.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			logger.error("[TcActivity$TCClient][onReceivedSslError] Got SSL error: " + error);
			// The load is cancelled on any certificate error rather than proceeding.
			handler.cancel();
			showErrorDialog();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			// Removing the pending timeout keeps the error dialog from appearing later over a page
			// that loaded successfully.
			timeoutHandler.removeMessages(MSG_TIMEOUT); // loading finished - remove timeout
			webView.setVisibility(View.VISIBLE);
			progressIndicator.setVisibility(View.GONE);
		}
		
		@Override
	    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        showErrorDialog();
	    }
	}

	private void removeCriticalErrorDialog() {
		if (criticalErrorDialog != null) {
			if (criticalErrorDialog.isShowing()) {
				criticalErrorDialog.dismiss();
			}
			// Clearing the field makes a later showErrorDialog build a fresh dialog.
			criticalErrorDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout so it cannot fire and touch the WebView or show a dialog after
		// the activity is destroyed.
		timeoutHandler.removeMessages(MSG_TIMEOUT);
		closeAllDialogs();
	}
	
	private void closeAllDialogs() {
		removeCriticalErrorDialog();
		if (cancelEnrollmentProgress != null && cancelEnrollmentProgress.isShowing()) {
			cancelEnrollmentProgress.dismiss();
			cancelEnrollmentProgress = null;
		}
	}

	/**
	 * Stores the accepted state and the decision time, asks the service to send device info and
	 * moves the agent state from pending to accepted.
	 */
	private void acceptClicked() {
		storage.setState(TcState.ACCEPTED);
		storage.setDecisionTime(Calendar.getInstance().getTime());
		messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
		if (storage.getAgentTcState().equals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING)) {
			storage.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
		} else if (storage.getAgentTcState().equals(AgentTcState.POST_ENROLLMENT_TC_PENDING)) {
			storage.setAgentTcState(AgentTcState.POST_ENROLLMENT_TC_ACCEPTED);
		} else {
			logger.debug("[TcActivity][acceptClicked] previous state was:" + storage.getAgentTcState().toString());
			storage.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
		}
		
		tcNotificationManager.removeTcNotification();
		finish();
		startActivity(new Intent(this, Main.class));
	}

	/**
	 * For FIRST_ENROLLMENT_TC_PENDING the device is unenrolled. For POST_ENROLLMENT_TC_PENDING the
	 * rejection is reported and the activity closes. For any other agent state only the TC state
	 * and time are stored and the activity stays open.
	 */
	private void rejectClicked() {
		storage.setState(TcState.REJECTED);
		storage.setDecisionTime(Calendar.getInstance().getTime());
		AgentTcState agentState = storage.getAgentTcState();
		if (agentState.equals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING)) {
			unEnroll();
		} else if (agentState.equals(AgentTcState.POST_ENROLLMENT_TC_PENDING)) {
			messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
			storage.setAgentTcState(AgentTcState.POST_ENROLLMENT_TC_REJECTED);
			finish();
		}
	}

	private void unEnroll() {
		cancelEnrollmentProgress = new ProgressDialog(TcActivity.this);
		cancelEnrollmentProgress.setMessage(getString(R.string.tc_reject_dialog));
		// Back and outside touches are disabled below, so this listener runs only if the dialog is
		// cancelled from code.
		cancelEnrollmentProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());				
			}
		});

		cancelEnrollmentProgress.setCancelable(false);
		cancelEnrollmentProgress.setCanceledOnTouchOutside(false);
		cancelEnrollmentProgress.setIndeterminate(true);
		cancelEnrollmentProgress.show();
		
		// The unenroll request is sent after the progress dialog is shown, so the user sees the
		// spinner while it runs.
		messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICE_INFO_AND_UNENROLL_WITH_FULL_STORAGE_CLEAN.asMessage());
		messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());		
	}

	@Override
	public void onBackPressed() {
		
		// Before acceptance, back first walks the WebView history. With no history left it counts
		// as a rejection instead of simply closing the activity.
		if(storage.getState().equals(TcState.ACCEPTED)) {
			super.onBackPressed();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				rejectClicked();
			}
		}
	}
}
