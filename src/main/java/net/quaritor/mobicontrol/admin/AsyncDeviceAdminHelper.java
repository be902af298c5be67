/*
 * Wraps another DeviceAdminHelper. Only activation handling is sent to the executor, so
 * handleAdminActivation returns before the work is done. Deactivation, disable requests and
 * password changes run directly on the caller's thread.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class AsyncDeviceAdminHelper implements DeviceAdminHelper {

    private final DeviceAdminHelper deviceAdminHelper;
    private final Executor executor;
    private final Logger logger;

    @Inject
    public AsyncDeviceAdminHelper(DeviceAdminHelper deviceAdminHelper, Executor executor, Logger logger) {
        this.deviceAdminHelper = deviceAdminHelper;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void handleAdminActivation() {
        logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation] - begin");
        // The log line after this call means the work was queued, not that it finished. Exceptions
        // from the wrapped helper surface on the executor's thread, not to this caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation]$[run] - begin");
                deviceAdminHelper.handleAdminActivation();
                logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation]$[run] - end");
            }
        });
        logger.debug("[AsyncDeviceAdminHelper][handleAdminActivation] - end");
    }

    @Override
    public void handleAdminDeactivation() {
        // Synchronous delegation; unlike activation, this call returns only after the wrapped
        // helper finishes.
        deviceAdminHelper.handleAdminDeactivation();
    }

    @Override
    public void handleAdminDisableRequested() {
        deviceAdminHelper.handleAdminDisableRequested();
    }

    @Override
    public void handleAdminPasswordChanged() {
        deviceAdminHelper.handleAdminPasswordChanged();
    }
}
