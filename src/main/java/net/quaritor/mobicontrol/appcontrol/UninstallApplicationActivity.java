/*
 * Screen that removes one package named in its launching intent. If the package is still installed
 * it opens the system delete dialog and, when that returns, checks installation again. It tells
 * the program control processor to clear the pending uninstall request only once the package is
 * gone. It finishes in every path.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;

public class UninstallApplicationActivity extends Activity {
	@Inject
	private Logger logger;
	
	@Inject
	private GenericProgramControlProcessor programControlProcessor;
	
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Activity is created by Android rather than by Guice, so members are injected here by
		// hand; this has to happen before the logger or processor is used.
		BaseApplication.getInjector().injectMembers(this);
		logger.debug("[UninstallApplicationActivity][onCreate] - begin");

		packageName = getIntent().getExtras().getString("packageName");
		
		// An already-missing package skips the dialog: its request is cleared right away and the
		// screen closes without waiting for a result.
		if (programControlProcessor.isApplicationInstalled(packageName)) {
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			// The request code 0 is not checked when the result comes back, since this screen
			// starts only this one activity.
			startActivityForResult(uninstallIntent, 0);
		} else {
			programControlProcessor.cleanupUninstallationRequest(packageName);
			finish();			
		}
		
		logger.debug("[UninstallApplicationActivity][onCreate] - end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("[UninstallApplicationActivity][onActivityResult] - begin - resultCode: %s", resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// The outcome is judged by querying installation again, not by resultCode, so a cancelled
		// dialog leaves the uninstall request in place.
		if (programControlProcessor.isApplicationInstalled(packageName)) {
			logger.debug("[UninstallApplicationActivity][onActivityResult] - application '%s' was not uninstalled", packageName);
		} else {
			logger.debug("[UninstallApplicationActivity][onActivityResult] - application '%s' was uninstalled", packageName);
			programControlProcessor.cleanupUninstallationRequest(packageName);
		}

		finish();
	}
}
