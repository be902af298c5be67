package net.quaritor.mobicontrol.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The agent's own configuration state: configured once it knows a deployment server, the
 * server's configuration received, the first enrollment still to be shown; and its resets.
 */
@Singleton
public class AgentManager {
    static final String SECTION = "Agent";
    private static final StorageKey CONFIG_RECEIVED = StorageKey.forSectionAndKey(SECTION, "ConfigReceived");
    private static final StorageKey FIRST_TIME_ENROLLMENT = StorageKey.forSectionAndKey(SECTION, "FirstTimeEnrollment");

    private final Context context;
    private final SettingsStorage storage;
    private final ConnectionSettings connectionSettings;

    @Inject
    public AgentManager(final Context context, final SettingsStorage storage, final ConnectionSettings connectionSettings) {
        this.context = context;
        this.storage = storage;
        this.connectionSettings = connectionSettings;
    }

    public boolean isConfigured() {
        return !connectionSettings.getDeploymentServers().isEmpty();
    }

    public boolean isConfigReceived() {
        return storage.getValue(CONFIG_RECEIVED).getBoolean().or(false);
    }

    public boolean isFirstTimeEnrollment() {
        return storage.getValue(FIRST_TIME_ENROLLMENT).getBoolean().or(true);
    }

    public void clearFirstTimeEnrollment() {
        storage.setValue(FIRST_TIME_ENROLLMENT, StorageValue.fromBoolean(false));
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
