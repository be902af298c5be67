/*
 * Reads and removes the app's device admin through the platform DevicePolicyManager, using the
 * @Admin component. disableAdmin checks first, so calling it while admin is inactive does nothing.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public class DefaultAdministrationManager extends BaseAdministrationManager {
	private final DevicePolicyManager devicePolicyManager;

	@Inject
	public DefaultAdministrationManager(
			Context context,
			DevicePolicyManager devicePolicyManager,
			@Admin ComponentName deviceAdmin,
			Logger logger
	) {
		super(context, deviceAdmin);

		Assert.notNull(devicePolicyManager, "devicePolicyManager can't be null.");
		this.devicePolicyManager = devicePolicyManager;
	}

	@Override
	public boolean isAdminActive() {
		return devicePolicyManager.isAdminActive(getDeviceAdmin());
	}

	@Override
	public void disableAdmin() {
		// Guards removeActiveAdmin so it is called only while this component is an active admin.
		if (isAdminActive()) {
			devicePolicyManager.removeActiveAdmin(getDeviceAdmin());
		}
	}
}
