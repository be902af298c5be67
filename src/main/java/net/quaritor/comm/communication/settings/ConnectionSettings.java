package net.quaritor.comm.communication.settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * How the agent reaches its deployment servers, kept in the settings storage (section "Comm"): the
 * servers as "host:port" entries separated by ';', whether the device is enrolled, the delay before
 * a new attempt after the connection dropped, and whether reconnecting by itself is switched off.
 */
@Singleton
public class ConnectionSettings {
    private static final String SECTION = "Comm";
    private static final String SERVER_SEPARATOR = ";";
    private static final StorageKey DEPLOYMENT_SERVERS = StorageKey.forSectionAndKey(SECTION, "DeploymentServers");
    private static final StorageKey ENROLLED = StorageKey.forSectionAndKey(SECTION, "Enrolled");
    private static final StorageKey RETRY_DELAY = StorageKey.forSectionAndKey(SECTION, "RetryDelay");
    private static final StorageKey DISABLE_AUTO_RECONNECT = StorageKey.forSectionAndKey(SECTION, "DisableAutoReconnect");
    private static final int DEFAULT_RETRY_DELAY_SECONDS = 60;

    private final SettingsStorage storage;

    @Inject
    public ConnectionSettings(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * The deployment servers in the order they are tried, each as "host:port".
     */
    public List<String> getDeploymentServers() {
        final String value = storage.getValue(DEPLOYMENT_SERVERS).getString().or("");
        final List<String> servers = new ArrayList<String>();
        for (final String server : value.split(SERVER_SEPARATOR)) {
            if (server.trim().length() > 0) {
                servers.add(server.trim());
            }
        }
        return Collections.unmodifiableList(servers);
    }

    public void setDeploymentServers(final List<String> servers) {
        final StringBuilder value = new StringBuilder();
        for (final String server : servers) {
            if (value.length() > 0) {
                value.append(SERVER_SEPARATOR);
            }
            value.append(server.trim());
        }
        storage.setValue(DEPLOYMENT_SERVERS, StorageValue.fromString(value.toString()));
    }

    public void clearDeploymentServers() {
        storage.deleteKey(DEPLOYMENT_SERVERS);
    }

    public boolean isEnrolled() {
        return storage.getValue(ENROLLED).getBoolean().or(false);
    }

    public void setEnrolled(final boolean enrolled) {
        storage.setValue(ENROLLED, StorageValue.fromBoolean(enrolled));
    }

    /**
     * Milliseconds to wait before connecting again.
     */
    public long getRetryDelay() {
        return storage.getValue(RETRY_DELAY).getInteger().or(DEFAULT_RETRY_DELAY_SECONDS) * 1000L;
    }

    public void setRetryDelaySeconds(final int seconds) {
        storage.setValue(RETRY_DELAY, StorageValue.fromInt(seconds));
    }

    public boolean isAutoReconnectDisabled() {
        return storage.getValue(DISABLE_AUTO_RECONNECT).getBoolean().or(false);
    }

    public void setDisableAutoReconnect(final boolean disabled) {
        storage.setValue(DISABLE_AUTO_RECONNECT, StorageValue.fromBoolean(disabled));
    }
}
