package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Applies the DeviceFeature section to every feature of the device's feature set, and wipes them
 * all on rollback. A feature that fails does not stop the others; the failures are reported
 * together afterwards.
 */
public class DeviceFeatureProcessor extends BaseNotifiableFeatureProcessor {
    private final Context context;
    private final Set<Feature> features;
    private final Logger logger;

    @Inject
    public DeviceFeatureProcessor(final Context context, @DeviceFeature final Set<Feature> features, final Logger logger,
                                  final AdminContext adminContext) {
        super(adminContext);
        Assert.notNull(features, "features parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
        this.features = features;
        this.logger = logger;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        handleAll(Feature.APPLY);
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        handleAll(Feature.WIPE);
    }

    protected Context getContext() {
        return context;
    }

    private void handleAll(final String action) throws FeatureProcessorException {
        final List<String> failed = new ArrayList<String>();
        FeatureException firstFailure = null;
        for (final Feature feature : features) {
            try {
                logger.debug("[DeviceFeatureProcessor][handleAll] %s %s", action, feature.getName());
                feature.handle(action);
            } catch (final FeatureException e) {
                logger.error(String.format("[DeviceFeatureProcessor][handleAll] %s %s failed", action, feature.getName()), e);
                failed.add(feature.getName());
                if (firstFailure == null) {
                    firstFailure = e;
                }
            }
        }
        if (firstFailure != null) {
            throw new FeatureProcessorException(null, String.format("%s failed for features %s", action, failed), firstFailure);
        }
    }
}
