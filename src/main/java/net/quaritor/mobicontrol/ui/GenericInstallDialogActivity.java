/*
 * Confirmation dialog that installs the package file named by the packageName extra to internal
 * memory when its message box closes. It overrides PolicyDialogActivity hooks to set the dialog
 * texts and to run the install. The accessor pair lets the injected ApplicationManager be
 * replaced.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;

public class GenericInstallDialogActivity extends PolicyDialogActivity {
	
	public static final String EXTRA_PACKAGE_NAME = "packageName";
	
	@Inject
	private ApplicationManager applicationManager;

	@Override
	protected void setTextMessages(MessageBoxDialog msg) {
		msg.setTitle(getString(R.string.str_install_generic_dialog_title));
		msg.setMessage(getString(R.string.str_install_generic_dialog_message));
	}

	@Override
	protected void onMessageBoxClosing() {
		// A missing extra yields null, which is logged and passed on to installApplication
		// unchanged.
		final String packageFileName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
		getLogger().info("installing the application: %s", packageFileName);
		getApplicationManager().installApplication(packageFileName, StorageType.INTERNAL_MEMORY);
	}

	protected ApplicationManager getApplicationManager() {
		return applicationManager;
	}

	protected void setApplicationManager(ApplicationManager applicationManager) {
		this.applicationManager = applicationManager;
	}
	
	
}
