package net.quaritor.mobicontrol.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The agent's own configuration state: configured once it knows a deployment server, the
 * server's configuration received (once its device configuration has arrived), the first
 * enrollment still to be shown; and its resets.
 */
@Singleton
@SubscribeTo(destinations = Messages.Destinations.COMMMGR_CONFIG_DEVICE_READY)
public class AgentManager implements MessageListener {
    static final String SECTION = "Agent";
    private static final StorageKey CONFIG_RECEIVED = StorageKey.forSectionAndKey(SECTION, "ConfigReceived");
    private static final StorageKey FIRST_TIME_ENROLLMENT = StorageKey.forSectionAndKey(SECTION, "FirstTimeEnrollment");

    private final Context context;
    private final SettingsStorage storage;
    private final ConnectionSettings connectionSettings;
    private final McSetupFinder mcSetupFinder;
    private final Logger logger;

    @Inject
    public AgentManager(final Context context, final SettingsStorage storage, final ConnectionSettings connectionSettings,
                        final McSetupFinder mcSetupFinder, final Logger logger) {
        this.context = context;
        this.storage = storage;
        this.connectionSettings = connectionSettings;
        this.mcSetupFinder = mcSetupFinder;
        this.logger = logger;
    }

    public boolean isConfigured() {
        return !connectionSettings.getDeploymentServers().isEmpty();
    }

    public boolean isConfigReceived() {
        return storage.getValue(CONFIG_RECEIVED).getBoolean().or(false);
    }

    @Override
    public void receive(final Message message) {
        storage.setValue(CONFIG_RECEIVED, StorageValue.fromBoolean(true));
    }

    public boolean isFirstTimeEnrollment() {
        return storage.getValue(FIRST_TIME_ENROLLMENT).getBoolean().or(true);
    }

    public void clearFirstTimeEnrollment() {
        storage.setValue(FIRST_TIME_ENROLLMENT, StorageValue.fromBoolean(false));
    }

    /**
     * Takes the settings of the setup file that {@link McSetupFinder} finds into the settings
     * storage, each under its "Section.key".
     */
    public void loadConfigurationFromExternalStorage() {
        final KeyValueString settings = mcSetupFinder.readMcSetup();
        int count = 0;
        for (final String line : settings.serialize().split("\r\n")) {
            final int separator = line.indexOf('=');
            if (separator > 0 && line.indexOf('.') > 0 && line.indexOf('.') < separator) {
                storage.setValue(StorageKey.fromString(line.substring(0, separator)), StorageValue.fromString(line.substring(separator + 1)));
                count++;
            }
        }
        logger.info("[AgentManager][loadConfigurationFromExternalStorage] %d settings taken from the setup file", count);
    }

    /**
     * Forgets the servers and the agent's state; other settings stay.
     */
    public void partialResetConfiguration() {
        connectionSettings.clearDeploymentServers();
        connectionSettings.setEnrolled(false);
        storage.deleteSection(SECTION);
    }

    /**
     * Forgets every setting.
     */
    public void fullResetConfiguration() {
        storage.clearAll();
    }

    public boolean isDebugVersion() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
