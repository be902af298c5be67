/*
 * Owns the persisted admin-mode flag and the switch between user mode and admin mode. A password
 * dialog hashes the typed text with SHA-1 and compares it to the stored value. On a match, a
 * background task sends activate, rollback and suspend to the feature destination and logs an
 * event. The bus subscription drives the flag: a rollback action sets it, while an apply action or
 * any agent-wipe message clears it. A startup message triggers enterUserMode, which sends activate
 * and apply. A receiver registered in the constructor clears the flag when the device shuts down.
 */
package net.quaritor.mobicontrol.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.comm.deploymentserver.LogLevel;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.mobicontrol.util.StringUtils;

@SubscribeTo(destinations = {"net.quaritor.mobicontrol.feature", "net.quaritor.mobicontrol.service.startup", "net.quaritor.mobicontrol.agentWipe"})
public class AdminModeDirector implements MessageListener {

	// Extra power-off action, listened for only when the manufacturer check in the constructor
	// matches.
	private static final String ACTION_QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF";

	public static final String AUTH_ADMIN_PASSWORD = "Auth.adminpassword";
	public static final String AUTH_ADMIN_MODE_FLAG = "Admin.adminMode";

	// Fallback when no password is stored; isAdminModeConfigured treats a stored value equal to
	// this constant as unconfigured.
	private static final String NO_ADMIN_PASSWORD_SET = "";

	private final SettingsStorage settingsStorage;
	private final MessageBus messageBus;
	private final Logger logger;
	private final Context context;
	

	@Inject
	public AdminModeDirector(SettingsStorage settingsStorage, MessageBus messageBus, Logger logger, Context context) {
		Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
		Assert.notNull(messageBus, "messageBus parameter can't be null.");
		Assert.notNull(logger, "logger parameter can't be null.");

		this.settingsStorage = settingsStorage;
		this.messageBus = messageBus;
		this.logger = logger;
		this.context = context;

		// One receiver instance serves both registrations, so it re-checks the action before
		// clearing the flag on shutdown or quick power-off.
		BroadcastReceiver receiver = new BroadcastReceiverWrapper() {
			@Override
			public void onProcess(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SHUTDOWN) 
						|| intent.getAction().equals(ACTION_QUICKBOOT_POWEROFF)){
					logger.warn("**** Restoring admin mode to default at shutdown {intent=%s} ****", intent);
					setAdminMode(false);
				}
			}
		};
		
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
		
		// Lower-casing the manufacturer name makes the match case-insensitive; on other devices
		// only ACTION_SHUTDOWN is listened for.
		if("htc".equals(OsVersion.getManufacturerName().toLowerCase())) {
			context.registerReceiver(receiver, new IntentFilter(ACTION_QUICKBOOT_POWEROFF));
		}
	}

	// Shows a password dialog over parent. The password dialog is dismissed on every outcome. A
	// wrong password only shows a toast, and only a correct one starts the background rollback.
	public void attemptAdminMode(final Activity parent) {
		LayoutInflater factory = LayoutInflater.from(parent);
		final View textEntryView = factory.inflate(R.layout.kiosk_administrator_password_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(R.string.lockdown_password_dlg_title);
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText passwordEditText = (EditText) textEntryView.findViewById(R.id.password);
				String password = passwordEditText.getText().toString();
				boolean isPasswordValid;

				if (checkAdminPassword(password)) {
					isPasswordValid = true;
				} else {
					// Invalid admin password. Keep kiosk mode.
					isPasswordValid = false;
					Toast.makeText(parent, R.string.lockdown_invalid_password, Toast.LENGTH_SHORT).show();
				}

				dialog.dismiss();

				if (isPasswordValid) {
					// A new task is built on each success because an AsyncTask instance can be
					// executed only once.
					BackgroundPolicyRollback policyRollback = new BackgroundPolicyRollback(parent);
					policyRollback.execute();
				}
			}
		});

		builder.setNegativeButton(parent.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Sends activate and then apply to the feature destination, and then sends a user-mode entry
	// to the event log.
	public synchronized void enterUserMode() {
		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "activate"), Senders.continueOnFailure());
		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "apply"), Senders.continueOnFailure());
		messageBus.sendMessageSilently(DsMessages.forEventLogMessage(context.getString(R.string.msg_device_in_user_mode), McEvent.CUSTOM_MESSAGE));
	}

	// Never writes the flag itself; the rollback message sent here matches receive's rollback
	// branch, and that branch sets admin mode to true.
	private synchronized void rollBackPolicies(final Activity context) {
		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "activate"), Senders.continueOnFailure());
		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), Senders.continueOnFailure());
		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "suspend"), Senders.continueOnFailure());
		messageBus.sendMessageSilently(DsMessages.forEventLogMessage(context.getString(R.string.msg_device_in_admin_mode), McEvent.CUSTOM_MESSAGE, LogLevel.INFO));
	}

	// Turns both checked hashing exceptions into IllegalStateException, so a hashing failure
	// reaches callers such as the dialog's click handler as an unchecked exception.
	protected boolean checkAdminPassword(final String password) {
		try {
			return isCorrectAdminPassword(password);
		} catch (NoSuchAlgorithmException e) {
			logger.error("SHA1 not supported on this device");
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			logger.error("SHA1 not supported due to Encoding Error.");
			throw new IllegalStateException(e);
		}
	}

	private boolean isCorrectAdminPassword(final String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String correctPassword = getAdminPasswordFromDb();
		String encodedPassword = StringUtils.getSha1(password);
		// equalsIgnoreCase means the letter case of the stored string and the computed digest
		// string does not affect the match.
		return (correctPassword.equalsIgnoreCase(encodedPassword));
	}

	private String getAdminPasswordFromDb() {
		// If the key is missing, the fallback constant is returned.
		return settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_PASSWORD)).getString().or(NO_ADMIN_PASSWORD_SET);
	}

	@Override
	public void receive(Message message) {
		if ("rollback".equals(message.getAction())) {
            setAdminMode(true);
		} else if ("apply".equals(message.getAction()) || "net.quaritor.mobicontrol.agentWipe".equals(message.getDestination())) {
            setAdminMode(false);
		} else if ("net.quaritor.mobicontrol.service.startup".equals(message.getDestination())) {
			enterUserMode();
		}
	}

	public void setAdminMode(boolean state) {
		settingsStorage.setValue(StorageKey.fromString(AUTH_ADMIN_MODE_FLAG), StorageValue.fromBoolean(state));
		// The logged value is read back from storage, so it shows what was actually persisted.
		logger.warn("[%s][setAdminMode] Admin mode flag = %s", getClass().getSimpleName(), isAdminMode());
	}

	public boolean isAdminMode() {
		// A missing key counts as false, so a fresh install starts outside admin mode.
		return settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_MODE_FLAG)).getBoolean().or(false);
	}

	public boolean isAdminModeConfigured() {
		String adminPassword = settingsStorage.getValue(StorageKey.fromString(AUTH_ADMIN_PASSWORD)).getString().or(NO_ADMIN_PASSWORD_SET);
		// True only when a stored password exists and differs from the fallback constant; a
		// missing key reads as the fallback and so counts as not configured.
		return !NO_ADMIN_PASSWORD_SET.equals(adminPassword);
	}

	// Rolls back the policies off the UI thread while a progress dialog is shown.
	private class BackgroundPolicyRollback extends AsyncTask<Void, Void, Void> {
		/**
		 * Dialog id passed to showDialog and removeDialog; the parent activity's onCreateDialog
		 * must create a dialog for this id.
		 */
		private static final int SPIN_DIALOG = 1;

		private final Activity parentActivity;

		BackgroundPolicyRollback(Activity parentActivity) {
			super();
			this.parentActivity = parentActivity;
		}

		@Override
		protected Void doInBackground(final Void... activity) {
			// Runs on a worker thread; rollBackPolicies is synchronized, so it cannot overlap
			// enterUserMode.
			rollBackPolicies(parentActivity);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the spinner stays up until
			// onPostExecute removes it.
			parentActivity.showDialog(SPIN_DIALOG);
		}

		@Override
		protected void onPostExecute(final Void result) {
			parentActivity.removeDialog(SPIN_DIALOG);
		}
	}

}
