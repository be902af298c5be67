/*
 * Decides at agent startup whether the device admin is enabled without user interaction. It
 * compares the build number stored in the "admin" preferences with the current one; a mismatch is
 * treated as an upgrade and broadcast as AGENT_UPGRADED. If the setup flag is set, or either
 * upgrade check or the manufacturer match holds, enableAdmin is scheduled five seconds later on
 * the scheduled executor. The current build number is stored only after these checks, so they
 * always compare against the previous run's value. An ENABLE_SILENT message skips all checks and
 * enables at once on the calling thread.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.Version;
import net.quaritor.mobicontrol.agent.McSetupFinder;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * On agent startup checks whether the device admin should be activated silently and, if so,
 * activates it. Also activates the admin silently on request.
 */
@SubscribeTo(destinations = {
        "net.quaritor.mobicontrol.lifecycle.startup", "net.quaritor.mobicontrol.admin.ENABLE_SILENT" })
public class MdmDeviceAdminLifecycleListener implements MessageListener {

    // Counted in seconds, because the schedule call passes TimeUnit.SECONDS.
    private final static long ADMIN_ENABLE_DELAY = 5L;
    // Compared with the device manufacturer name, ignoring case.
    private static final String MOTOROLA_MANUFACTURE = "Motorola Solutions";

    @VisibleForTesting
    static final String SILENT_ADMIN_ACTIVATION_KEY = "Device.SilentAdminActivation";
    @VisibleForTesting
    static final String ADMIN_PREFERENCES = "admin";
    // Despite its name, this key holds the build number written at the last startup, not a
    // boolean.
    @VisibleForTesting
    static final String ENABLED_KEY = "enabled";

    private final Logger logger;
    private final Context context;
    private final Version version;
    private final McSetupFinder mcSetupFinder;
    private final MdmDeviceAdministrationManager mdmAdministrationManager;
    private final DatabaseHelper databaseHelper;
    private final MessageBus messageBus;
    private final ScheduledExecutorService scheduledExecutorService;

    /**
     * Constructor.
     *
     * @param logger                   the logger
     * @param context                  the context
     * @param version                  the application version
     * @param mcSetupFinder            the reader
     * @param mdmAdministrationManager the MDM device administration manager
     * @param databaseHelper           database helper
     * @param messageBus               the message bus
     * @param scheduledExecutorService scheduled executor service used to perform admin execution
     */
    @Inject
    public MdmDeviceAdminLifecycleListener(final Logger logger, final Context context, final Version version, final McSetupFinder mcSetupFinder,
            final MdmDeviceAdministrationManager mdmAdministrationManager, final DatabaseHelper databaseHelper, final MessageBus messageBus,
            final ScheduledExecutorService scheduledExecutorService) {
        this.logger = logger;
        this.context = context;
        this.version = version;
        this.mcSetupFinder = mcSetupFinder;
        this.mdmAdministrationManager = mdmAdministrationManager;
        this.databaseHelper = databaseHelper;
        this.messageBus = messageBus;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[MdmDeviceAdminLifecycleListener][receive] - message: %s", message);
        if (message.isSameDestination("net.quaritor.mobicontrol.lifecycle.startup")) {

            handleAgentStartup();

        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT")) {
            // Unlike startup, this path has no checks and no delay; enableAdmin runs on the thread
            // that delivers the message.
            mdmAdministrationManager.enableAdmin();
        }
        logger.debug("[MdmDeviceAdminLifecycleListener][receive] - end");
    }

    private void handleAgentStartup() {
        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - begin");
        // This must run before storeAdminEnabledState, which overwrites the build number the check
        // reads.
        if (isAgentUpgrade()) {
            sendAgentUpgradeNotification();
        }

        if (shouldEnableAdminSilently()) {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - enabling admin silently");
            enableDeviceAdmin();
        } else {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - no silent admin activation required");
        }

        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - storing activation state");
        // Written on every startup, whether or not the admin was enabled, so the next start
        // compares against this build.
        storeAdminEnabledState();
        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - end");
    }

    private void sendAgentUpgradeNotification() {
        final Message msg = Message.forDestination("net.quaritor.mobicontrol.AGENT_UPGRADED");
        logger.debug("[MdmDeviceAdminLifecycleListener][sendAgentUpgradeNotification] Sending upgrade notification - %s", msg);
        messageBus.sendMessageSilently(msg);
    }

    private void enableDeviceAdmin() {
        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - begin");
        // The call returns at once and the returned future is dropped. Because of this, an
        // exception thrown by enableAdmin stays inside that future and does not reach this method.
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                mdmAdministrationManager.enableAdmin();
            }
        }, ADMIN_ENABLE_DELAY, TimeUnit.SECONDS);
        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - end");
    }

    private boolean shouldEnableAdminSilently() {
        // Any one of the four conditions is enough, checked left to right with short-circuiting.
        // isAgentUpgrade is evaluated again here and gives the same answer as before, because
        // nothing has been stored in between. For example, with stored build 100 and current build
        // 101, the second condition is true and the admin is enabled.
        return isSilentActivationConfigExists() ||
                isAgentUpgrade() ||
                databaseHelper.isUpgrade() ||
                OsVersion.getManufacturerName().equalsIgnoreCase(MOTOROLA_MANUFACTURE);
    }

    private boolean isAgentUpgrade() {
        // Starts as true and is cleared only when the stored build equals the current one or no
        // build was ever stored. Stored 100 with current 100 gives false, and no key at all gives
        // false. Any mismatch gives true, including a stored 101 with a current 100.
        boolean upgrade = true;
        logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - begin");
        final SharedPreferences pref = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        if (pref.contains(ENABLED_KEY)) {
            // The default of 0 is never used, because the key's presence was checked just before.
            final int storedVersion = pref.getInt(ENABLED_KEY, 0);
            logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - upgrade storedVersion: %s, actualVersion: %s",
                    storedVersion, version.getBuildNumber());
            if (storedVersion == version.getBuildNumber()) {
                upgrade = false;
            }
        } else {
            logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - first agent start - manual admin activation");
            upgrade = false;
        }
        return upgrade;
    }

    private boolean isSilentActivationConfigExists() {
        logger.debug("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - begin");
        final boolean silentActivation;
        // Only a value of exactly 1 turns silent activation on. A missing key reads as 0 and other
        // values such as 2 read as false.
        if (mcSetupFinder.readMcSetup().getInt(SILENT_ADMIN_ACTIVATION_KEY, 0) == 1) {
            silentActivation = true;
        } else {
            silentActivation = false;
        }
        logger.debug("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - end - silentActivation? %s", silentActivation);
        return silentActivation;
    }

    private void storeAdminEnabledState() {
        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - begin");
        final SharedPreferences pref = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(ENABLED_KEY, version.getBuildNumber());
        // commit writes synchronously, so the build number is saved before startup handling
        // returns.
        editor.commit();
        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - end");
    }
}
