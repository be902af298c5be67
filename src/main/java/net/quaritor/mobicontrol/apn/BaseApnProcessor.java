package net.quaritor.mobicontrol.apn;

import android.text.TextUtils;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Applies the stored access point names; an entry without carrier codes is logged and skipped, the
 * others are still applied. Wiping removes the stored entries from the device.
 */
public abstract class BaseApnProcessor implements FeatureProcessor {
    private final ApnSettingsStorage settingsStorage;
    private final Logger logger;

    protected BaseApnProcessor(final ApnSettingsStorage settingsStorage, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        final int count = settingsStorage.size();
        for (int i = 0; i < count; i++) {
            final ApnSettings settings = settingsStorage.get(i);
            if (TextUtils.isEmpty(settings.getMcc()) || TextUtils.isEmpty(settings.getMnc())) {
                logger.error("[%s][apply] APN %s has no carrier codes, skipped", getClass().getSimpleName(), settings);
            } else if (addApn(settings)) {
                logger.info("[%s][apply] APN %s applied", getClass().getSimpleName(), settings);
            } else {
                logger.error("[%s][apply] APN %s could not be applied", getClass().getSimpleName(), settings);
            }
        }
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        final int count = settingsStorage.size();
        for (int i = 0; i < count; i++) {
            final ApnSettings settings = settingsStorage.get(i);
            if (!removeApn(settings)) {
                logger.warn("[%s][wipe] APN %s could not be removed", getClass().getSimpleName(), settings);
            }
        }
    }

    protected Logger getLogger() {
        return logger;
    }

    protected abstract boolean addApn(ApnSettings settings);

    protected abstract boolean removeApn(ApnSettings settings);
}
