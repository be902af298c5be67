/*
 * Shared base for the device administration managers. It checks for root by looking for a su
 * binary at a fixed path. It builds the intent that asks the user to enable the app's device admin
 * component. Subclasses reach the injected context and admin component through the protected
 * getters.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

public abstract class BaseAdministrationManager implements DeviceAdministrationManager {
	private static final String SU_BINARY = "/system/xbin/su";
	private final Context context;
	private final ComponentName deviceAdmin;

	protected BaseAdministrationManager(@NotNull Context context, @NotNull ComponentName deviceAdmin) {
		this.context = context;
		this.deviceAdmin = deviceAdmin;
	}

	@Override
	public boolean isDeviceRooted() {
		// Stays false when the file check throws SecurityException, so a denied check reads as not
		// rooted.
		boolean rooted = false;
		try {
			final File suBinary = new File(SU_BINARY);
			rooted = suBinary.exists();
		} catch (SecurityException e) {
			/* Not permitted to check the binary */
		}
		return rooted;
	}

	@VisibleForTesting
	Intent createAdminIntent() {
		// The action is built from the package name: for package a.b it becomes a.b.DEVICE_ADMIN.
		// setPackage then keeps resolution inside this app.
		final Intent devAdminIntent = new Intent(context.getPackageName() + ".DEVICE_ADMIN");
		devAdminIntent.setPackage(context.getPackageName());
		devAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		devAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_description));

		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
		// not an Activity.
		devAdminIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return devAdminIntent;
	}

	protected Context getContext() {
		return context;
	}

	protected ComponentName getDeviceAdmin() {
		return deviceAdmin;
	}
}
