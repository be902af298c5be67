package net.quaritor.mobicontrol.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminRunnable;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * A feature processor that follows the admin mode: the feature messages activate (as far as the
 * device admin is active) and suspend its admin context, and apply or roll back the feature. Apply
 * and wipe run only while the admin is active.
 */
@SubscribeTo(destinations = Messages.Destinations.FEATURE)
public abstract class BaseNotifiableFeatureProcessor implements FeatureProcessor, MessageListener {
    private final AdminContext adminContext;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    protected BaseNotifiableFeatureProcessor(final AdminContext adminContext) {
        this.adminContext = adminContext;
    }

    protected abstract void doApply() throws FeatureProcessorException;

    protected abstract void doWipe() throws FeatureProcessorException;

    @Override
    public void apply() throws FeatureProcessorException {
        adminContext.execute(new AdminRunnable<FeatureProcessorException>() {
            @Override
            public void run() throws FeatureProcessorException {
                doApply();
            }

            @Override
            public String describe() {
                return BaseNotifiableFeatureProcessor.this.getClass().getSimpleName() + ".apply";
            }
        });
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        adminContext.execute(new AdminRunnable<FeatureProcessorException>() {
            @Override
            public void run() throws FeatureProcessorException {
                doWipe();
            }

            @Override
            public String describe() {
                return BaseNotifiableFeatureProcessor.this.getClass().getSimpleName() + ".wipe";
            }
        });
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (!message.isSameDestination(Messages.Destinations.FEATURE)) {
            return;
        }
        try {
            if (message.isSameAction(Messages.Actions.ACTIVATE) && deviceAdministrationManager.isAdminActive()) {
                adminContext.activateAdmin();
            } else if (message.isSameAction(Messages.Actions.ACTIVATE) || message.isSameAction(Messages.Actions.SUSPEND)) {
                adminContext.deactivateAdmin();
            } else if (message.isSameAction(Messages.Actions.APPLY)) {
                apply();
            } else if (message.isSameAction(Messages.Actions.ROLLBACK)) {
                wipe();
            }
        } catch (final FeatureProcessorException e) {
            throw new MessageListenerException("Feature message " + message + " failed", e);
        }
    }
}
