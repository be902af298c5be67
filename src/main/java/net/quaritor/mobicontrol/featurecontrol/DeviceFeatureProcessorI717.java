/*
 * Device feature processor for one model that adds conditions around the inherited processing. A
 * rollback message reaches the base processor only when the stored removeAllForAdminMode flag is
 * true, apply runs only while device admin is active, and wipe runs without any check. The flag is
 * read from settings each time a rollback message arrives, so a change takes effect on the next
 * message.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class DeviceFeatureProcessorI717 extends DeviceFeatureProcessor {

    public static final String SECTION_SGHI717 = "sghi717";

    /**
     * Boolean flag in the "sghi717" section that allows rollback.
     */
    private static final StorageKey REMOVE_ALL_FOR_ADMIN_MODE = StorageKey.forSectionAndKey(SECTION_SGHI717, "removeAllForAdminMode");

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final SettingsStorage settingsStorage;

    @Inject
    public DeviceFeatureProcessorI717(@NotNull final Context context, @DeviceFeature @NotNull final Set<Feature> features,
                                      @NotNull AdminContext adminContext,
                                      @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                      @NotNull final SettingsStorage settingsStorage,
                                      @NotNull Logger logger) {
        super(context, features, logger, adminContext);
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // rollback should be called if remove-all flag is set only
        if (!"rollback".equals(message.getAction()) || shouldRollback()) {
            // Messages with any other action pass to the base processor unchanged.
            super.receive(message);
        }
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        // No admin check here, unlike apply().
        doWipe();
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // With admin inactive, apply returns without doing anything and without throwing.
        if (deviceAdministrationManager.isAdminActive()) {
            doApply();
        }
    }

    private boolean shouldRollback() {
        // A missing or empty value counts as false, which blocks rollback.
        return settingsStorage.getValue(REMOVE_ALL_FOR_ADMIN_MODE).getBoolean().or(false);
    }
}
