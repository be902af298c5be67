/*
 * Asks for the credential storage password and forwards it over the message bus. The OK button is
 * enabled only while the typed text has at least MIN_PASSWORD_LENGTH characters, with a warning
 * shown otherwise. Pressing OK runs a background task that shows a waiting dialog, sends the
 * password in a message, then closes the activity; Cancel just closes it.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Class CredentialStoragePasswordActivity
 * Activity that asks for the credential storage's password.
 *
 */
public class CredentialStoragePasswordActivity extends Activity {
	private static final int DLG_WAITING = 1;
	/**
	 * An entry of 7 characters keeps OK disabled and the warning visible; 8 or more enables it.
	 */
	private static final int MIN_PASSWORD_LENGTH = 8;

	@Inject
	private MessageBus messageBus;

	private Button okButton;
	private EditText password;
	private TextView passwordWarning;

	private final TextWatcher passwordValidator = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checked after every edit, so deleting back below eight characters disables OK again.
			boolean valid = isPasswordValid(s.toString());
			okButton.setEnabled(valid);
			passwordWarning.setVisibility(valid ? View.GONE : View.VISIBLE);
		}

		private boolean isPasswordValid(CharSequence password) {
			return password.length() >= MIN_PASSWORD_LENGTH;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credential_storage_password_dialog);

		// Injection happens before any use of messageBus, which is read only in the task.
		BaseApplication.getInjector().injectMembers(this);

		okButton = (Button) findViewById(R.id.cs_ok_btn);
		// Disabled until the first valid edit, since the field starts empty.
		okButton.setEnabled(false);

		TextView passwordLabel = (TextView) findViewById(R.id.txt_password_label);
		password = (EditText) findViewById(R.id.txtPassword);
		password.addTextChangedListener(passwordValidator);
		passwordWarning = (TextView) findViewById(R.id.cs_password_warning);

		setTitle(R.string.credential_storage_password_title);
		passwordLabel.setText(R.string.credential_storage_password_label);
	}

	public void onOkClick(View v) {
		CredentialStorageTask task = new CredentialStorageTask();
		// The password is read into a String here on the UI thread and passed as the task's only
		// argument.
		task.execute(password.getText().toString());
	}

	public void onCancelClick(View v) {
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only DLG_WAITING builds a dialog here, an indeterminate spinner; other ids fall through
		// to the superclass.
		switch (id) {
		case DLG_WAITING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.unlocking_credential_storage));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private class CredentialStorageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... attrs) {
			Bundle extras = new Bundle();
			// The password goes under the extras key "password" in a message for the
			// credential-password destination.
			extras.putString("password", attrs[0]);
			Message message = new Message("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET", "",
					extras);
			messageBus.sendMessageSilently(message);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the waiting dialog is up while the
			// message is sent.
			showDialog(DLG_WAITING);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				dismissDialog(DLG_WAITING);
			} catch (IllegalArgumentException ex) {
				// The dialog may no longer be attached to this activity
			}
			// The activity closes after the send whether or not the dialog could be dismissed.
			finish();
		}

	}
}
