/*
 * Guice provider that hands out DeviceAdminHelper as an AsyncDeviceAdminHelper wrapping the
 * injected default helper, executor and logger. Each get() builds a new wrapper, but every wrapper
 * shares the same three injected objects.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provider for {@link AsyncDeviceAdminHelper}
 */
public class DeviceAdminHelperProvider implements Provider<DeviceAdminHelper> {

    private final DefaultDeviceAdminHelper defaultDeviceAdminHelper;
    private final Executor executor;
    private final Logger logger;

    @Inject
    public DeviceAdminHelperProvider(final DefaultDeviceAdminHelper defaultDeviceAdminHelperIn, final Executor executorIn, final Logger loggerIn) {
        this.defaultDeviceAdminHelper = defaultDeviceAdminHelperIn;
        this.executor = executorIn;
        this.logger = loggerIn;
    }

    @Override
    public DeviceAdminHelper get() {
        // A fresh wrapper per call; no instance is cached here.
        return new AsyncDeviceAdminHelper(defaultDeviceAdminHelper, executor, logger);
    }
}
