package net.quaritor.comm.handlers;

import java.util.Arrays;

import net.quaritor.comm.CommDeviceConfigMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Takes the device configuration the server sends (message type 23): keeps it in the settings
 * (Comm/DeviceConfig), takes the deployment servers ("DeploymentServers", entries separated by ';')
 * and the retry delay in seconds ("RetryDelay") into the connection settings, answers a request and
 * hands the configuration on.
 */
public abstract class DeviceConfigHandlerBase extends MessageHandlerBase<CommDeviceConfigMsg> {
    private static final StorageKey DEVICE_CONFIG = StorageKey.forSectionAndKey("Comm", "DeviceConfig");
    private static final String DEPLOYMENT_SERVERS = "DeploymentServers";
    private static final String RETRY_DELAY = "RetryDelay";

    private final ConnectionSettings connectionSettings;
    private final SettingsStorage settingsStorage;

    protected DeviceConfigHandlerBase(final OutgoingConnection connection, final ConnectionSettings connectionSettings,
                                      final SettingsStorage settingsStorage, final Logger logger) {
        super(connection, logger);
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void handle(final CommDeviceConfigMsg message) throws CommException {
        final String config = message.getConfig() == null ? "" : message.getConfig();
        final KeyValueString settings = new KeyValueString(config, '"');
        getLogger().debug("[DeviceConfigHandlerBase][handle] device configuration %s", settings);
        settingsStorage.setValue(DEVICE_CONFIG, StorageValue.fromString(settings.serialize()));

        final String servers = settings.getString(DEPLOYMENT_SERVERS);
        if (servers != null) {
            connectionSettings.setDeploymentServers(Arrays.asList(servers.split(";")));
        }
        final int retryDelay = settings.getInt(RETRY_DELAY, -1);
        if (retryDelay >= 0) {
            connectionSettings.setRetryDelaySeconds(retryDelay);
        }

        if (message.isRequest()) {
            sendResponse(message);
        }
        finaliseDeviceConfig(settings);
    }

    protected abstract void finaliseDeviceConfig(KeyValueString settings);
}
