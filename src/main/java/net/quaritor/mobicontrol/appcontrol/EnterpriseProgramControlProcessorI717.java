/*
 * Program-control processor variant that sends apply and wipe straight to doApply and doWipe, and
 * gates incoming "rollback" messages on a stored flag. Every other message goes to the superclass
 * unchanged. The flag is read from SettingsStorage section "sghi717" each time a rollback arrives.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EnterpriseProgramControlProcessorI717 extends EnterpriseProgramControlProcessor {

    public static final String SECTION_SGHI717 = "sghi717";
    /**
     * Boolean setting under section "sghi717"; when absent, it is treated as false.
     */
    private static final StorageKey REMOVE_ALL_FOR_ADMIN_MODE = StorageKey.forSectionAndKey(SECTION_SGHI717, "removeAllForAdminMode");
    private final SettingsStorage settingsStorage;

    @Inject
    public EnterpriseProgramControlProcessorI717(final ProgramControlSettings programControlSettings,
                                                 @Blacklist final BaseProgramControlProcessor blackListProcessor,
                                                 @Whitelist final BaseProgramControlProcessor whiteListProcessor,
                                                 final Logger logger,
                                                 final AdminContext adminContext,
                                                 final SettingsStorage settingsStorage) {
        super(programControlSettings, blackListProcessor, whiteListProcessor, logger, adminContext);
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        doApply();
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        doWipe();
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // Forwarding rule: any action other than "rollback" always passes; "rollback" passes only
        // when the flag is true. Example: flag unset, so a rollback message is silently dropped.
        if (!"rollback".equals(message.getAction()) || shouldRollback()) {
            super.receive(message);
        }
    }

    /**
     * Read fresh from storage on each call, so changing the setting takes effect without
     * recreating the processor.
     */
    private boolean shouldRollback() {
        return settingsStorage.getValue(REMOVE_ALL_FOR_ADMIN_MODE)
                .getBoolean()
                .or(false);
    }
}
