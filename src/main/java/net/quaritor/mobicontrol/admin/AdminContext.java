/*
 * Gates admin actions on a flag. The flag is read once from the device administration manager at
 * construction and afterwards changes only through activateAdmin and deactivateAdmin. When the
 * flag is off, a result-returning action yields its default value and a void action is skipped;
 * both cases log a warning. Every method is synchronized, so actions run one at a time and never
 * overlap a flag change.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public class AdminContext {
	private final Logger logger;
	private boolean isAdminActive;

	@Inject
	public AdminContext(Logger logger, DeviceAdministrationManager manager) {
		Assert.notNull(logger, "logger parameter can't be null.");
		Assert.notNull(manager, "deviceAdministrationManager parameter can't be null.");
		this.logger = logger;
		// A snapshot only: later changes to the real device admin state are not seen unless
		// activateAdmin or deactivateAdmin is called.
		isAdminActive = manager.isAdminActive();

	}

	/**
	 * Exceptions of type T thrown by action.run pass straight through to the caller; getDefault is
	 * used only when admin is off.
	 */
	public synchronized <V, T extends Throwable> V execute(AdminRunnableWithResult<V, T> action) throws T {
		if (isAdminActive) {
			return action.run();
		} else {
			logger.warn("Execution of admin action '" + action.describe() + "' requested with disabled admin. Falling back to default values.");
			return action.getDefault();
		}
	}

	public synchronized <T extends Throwable> void execute(AdminRunnable<T> action) throws T {
		if (isAdminActive) {
			action.run();
		} else {
			logger.warn("Execution of admin action '" + action.describe() + "' requested with disabled admin");

		}
	}

	public synchronized void activateAdmin() {
		logger.info(AdminContext.class + " activated.");
		isAdminActive = true;
	}

	public synchronized void deactivateAdmin() {
		logger.info(AdminContext.class + " deactivated.");
		isAdminActive = false;
	}
}
