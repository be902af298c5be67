/*
 * Enforces a program-control blacklist. On apply it expands the configured package names through
 * ApplicationMacroResolver into a de-duplicated set and blocks launch and then installation of
 * each through ApplicationManager; on wipe it recomputes the set from the current settings and
 * re-enables installation and then launch. It also handles messages on the
 * application-uninstallation destination by starting the Intent they carry as an activity.
 * requestUninstallation and cleanupUninstallationRequest add a pending uninstall action and delete
 * the pending action whose id AppcontrolPendingActions derives from the package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Generic program control processor.
 */
@SubscribeTo(destinations = "net.quaritor.mobicontrol.appcontrol.APPLICATION_UNINSTALLATION")
public class GenericProgramControlProcessor extends BaseNotifiableFeatureProcessor {

    private final Logger logger;
    private final ApplicationManager applicationManager;
    private final ProgramControlSettings settings;
    private final PendingActionManager pendingActionManager;
    private final Context context;

    @Inject
    public GenericProgramControlProcessor(final ApplicationManager applicationManager, final ProgramControlSettings settings,
            final Logger logger, final AdminContext adminContext, final PendingActionManager pendingActionManager,
            final Context context) {
        super(adminContext);
        this.logger = logger;
        this.applicationManager = applicationManager;
        this.settings = settings;
        this.pendingActionManager = pendingActionManager;
        this.context = context;
    }

    @Override
    public void doApply() {
        // The set is rebuilt from the settings on every call, so macro entries are resolved again
        // each time the policy is applied.
        final Collection<String> packageNames = getPackagesToBlacklist();
        for (final String packageName : packageNames) {
            logger.debug("Disabling package %s", packageName);
            applicationManager.disableApplicationLaunch(packageName);
            applicationManager.disableApplicationInstallation(packageName);
        }
    }

    /**
     * Wraps ApplicationMacroResolver.resolvePackageName as an F so that flatMap can turn one
     * settings entry into zero or more concrete package names.
     */
    private static F<Collection<String>, String> resolvePackageNames() {
        return new F<Collection<String>, String>() {
            @Override
            public Collection<String> f(final String value) {
                return ApplicationMacroResolver.resolvePackageName(value);
            }
        };
    }

    /**
     * Flattening and then calling toSet collapses duplicates. For example, if two settings entries
     * resolve to the same package, that package appears once and is processed once.
     */
    protected Collection<String> getPackagesToBlacklist() {
        return FIterable.of(settings.getPackageNames())
                .flatMap(resolvePackageNames())
                .toSet();
    }

    @Override
    public void doWipe() {
        // Wipe uses the settings as they are now, so a package that was blacklisted by an earlier
        // apply but has since been removed from the settings is not re-enabled here.
        final Collection<String> packageNames = getPackagesToBlacklist();
        for (final String packageName : packageNames) {
            logger.debug("Enabling package %s", packageName);
            applicationManager.enableApplicationInstallation(packageName);
            applicationManager.enableApplicationLaunch(packageName);
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[GenericProgramControlProcessor][receive] - begin - message: %s", message);

        // Base processing runs first, so the uninstall handling below comes after whatever the
        // notifiable-feature base class does with the message.
        super.receive(message);

        // Only this destination starts an activity; other messages are handled by the base class
        // alone.
        if (message.isSameDestination("net.quaritor.mobicontrol.appcontrol.APPLICATION_UNINSTALLATION")) {
            final Intent intent = AppcontrolPendingActions.readPendingActionIntent(message);
            context.startActivity(intent);
        }

        logger.debug("[GenericProgramControlProcessor][receive] - end");
    }

    public boolean isApplicationInstalled(final String packageName) {
        // Assert rejects a null or empty name before the manager is queried.
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        return applicationManager.isApplicationInstalled(packageName);
    }

    public void requestUninstallation(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        // The action is built with the processor's Context and queued; nothing is uninstalled
        // directly here.
        pendingActionManager.add(AppcontrolPendingActions.createUninstallAction(context, packageName));
    }

    public void cleanupUninstallationRequest(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        pendingActionManager.deleteById(AppcontrolPendingActions.createId(packageName));
    }
}
