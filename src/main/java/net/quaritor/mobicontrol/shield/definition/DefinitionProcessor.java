/*
 * Ties the definitions update to the shared scheduled-processor base. Scheduled runs and manual
 * requests both end in DefinitionManager.update. Applying the feature also forces an update, but
 * only after the antivirus license has been activated when it can be.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleProcessor;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseActivator;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;

public class DefinitionProcessor extends BaseScheduleProcessor<DefinitionStorage> {
    private final DefinitionManager definitionManager;

    @Inject
    public DefinitionProcessor(Scheduler scheduler, DefinitionStorage definitionStorage,
                               @Antivirus LicenseActivator antivirusLicenseActivator, MessageBus messageBus, AdminContext adminContext,
                               Context context, Executor executor, Logger logger, DefinitionManager definitionManager) {
        super(scheduler, definitionStorage, antivirusLicenseActivator, messageBus, adminContext, context, executor, logger);

        this.definitionManager = definitionManager;
    }

    /**
     * This goes through the base class's handleScheduleInternal instead of calling handleSchedule
     * directly, so a manual request takes the same path as a scheduled run.
     * ForceDefinitionsUpdateCommand calls it.
     */
    public void requestDefinitionsUpdate() {
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - begin");
        handleScheduleInternal();
        getLogger().debug("[DefinitionProcessor][requestDefinitionsUpdate] - end");
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        getLogger().debug("[DefinitionProcessor][doApply] - begin");
        try {
            // The base apply runs first, before any license check or forced update.
            super.doApply();

            // If the license cannot be activated, no update is forced here and the method returns
            // normally.
            if (getLicenseActivator().canBeActivated()) {
                getLogger().debug("[DefinitionProcessor][doApply] - license is active - force updating");
                // Activation must finish before the update, because an activation failure raises
                // LicenseActivationException and skips update.
                getLicenseActivator().activateLicenseIfNeeded();

                definitionManager.update();
            }
        } catch (LicenseActivationException e) {
            // The activation failure is wrapped as an antivirus protection feature error with an
            // empty message, and the original cause is kept.
            throw new FeatureProcessorException(AgentFeature.ANTIVIRUS_PROTECTION, "", e);
        }
        getLogger().debug("[DefinitionProcessor][doApply] - end");
    }

    @Override
    protected void handleSchedule() {
        definitionManager.update();
    }
}
