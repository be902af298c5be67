package net.quaritor.mobicontrol.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A device feature that is on or off. Its wanted state is the boolean kept under its key in the
 * DeviceFeature section; applying sets the device to it when the device differs, and wiping
 * takes the device back to the default state.
 */
public abstract class BooleanBaseFeature implements Feature {
    public static final String SECTION = "DeviceFeature";

    private final SettingsStorage settingsStorage;
    private final String key;
    private final StorageKey storageKey;
    private final boolean defaultValue;
    private final Logger logger;

    @Inject
    private Context context;

    private boolean receiverRegistered;

    protected BooleanBaseFeature(final SettingsStorage settingsStorage, final String key, final Logger logger) {
        this(settingsStorage, key, false, logger);
    }

    protected BooleanBaseFeature(final SettingsStorage settingsStorage, final String key, final boolean defaultValue, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.hasLength(key, "key parameter can't be null or empty.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.key = key;
        this.storageKey = StorageKey.forSectionAndKey(SECTION, key);
        this.defaultValue = defaultValue;
        this.logger = logger;
    }

    public abstract boolean getFeatureState();

    protected abstract void setFeatureState(boolean newState) throws FeatureException;

    public boolean getFeatureStorageValue() {
        return settingsStorage.getValue(storageKey).getBoolean().or(defaultValue);
    }

    public boolean getDefaultFeatureStorageValue() {
        return defaultValue;
    }

    protected void apply() throws FeatureException {
        final boolean wanted = getFeatureStorageValue();
        final boolean current = getFeatureState();
        logger.debug("[%s][apply] current state: %s, wanted state: %s", getName(), current, wanted);
        if (wanted != current) {
            setFeatureState(wanted);
        }
    }

    protected void wipe() throws FeatureException {
        final boolean current = getFeatureState();
        logger.debug("[%s][wipe] current state: %s, default state: %s", getName(), current, defaultValue);
        if (current != defaultValue) {
            setFeatureState(defaultValue);
        }
    }

    @Override
    public void handle(final String action) throws FeatureException {
        if (APPLY.equals(action)) {
            apply();
        } else if (WIPE.equals(action)) {
            wipe();
        } else {
            logger.warn("[%s][handle] unknown action: %s", getName(), action);
        }
    }

    @Override
    public String getName() {
        return key;
    }

    public String getToastMessage() {
        return null;
    }

    public SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    public Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }

    protected BroadcastReceiver getBroadcastReceiver() {
        return null;
    }

    protected synchronized void registerContextReceiver(final String action) {
        final BroadcastReceiver receiver = getBroadcastReceiver();
        if (receiver == null) {
            return;
        }
        getContext().registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        receiverRegistered = true;
    }

    protected synchronized void unregisterContextReceiver() {
        final BroadcastReceiver receiver = getBroadcastReceiver();
        if (receiver == null || !receiverRegistered) {
            return;
        }
        getContext().unregisterReceiver(receiver);
        receiverRegistered = false;
    }
}
