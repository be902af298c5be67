package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Puts the program-control list on the device through the application manager, and takes it off
 * again: apply puts the server's list, wipe takes off the list that the last apply set. Macros of
 * the list (%browser% and the like) are expanded to their packages.
 */
public abstract class BaseProgramControlProcessor {
    private final ApplicationManager applicationManager;
    private final ProgramControlSettings settings;
    private final Logger logger;

    protected BaseProgramControlProcessor(final ApplicationManager applicationManager,
            final ProgramControlSettings settings, final Logger logger) {
        Assert.notNull(applicationManager, "applicationManager parameter can't be null.");
        Assert.notNull(settings, "settings parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.applicationManager = applicationManager;
        this.settings = settings;
        this.logger = logger;
    }

    public abstract void apply();

    public abstract void wipe();

    protected ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Set<String> getListedPackages() {
        return resolvePackages(settings.getPackageNames());
    }

    /**
     * The packages of the list that the last apply set, which a wipe lifts.
     */
    protected Set<String> getAppliedPackages() {
        return resolvePackages(settings.getAppliedPackageNames());
    }

    private static Set<String> resolvePackages(final Collection<String> entries) {
        final Set<String> packageNames = new LinkedHashSet<String>();
        for (final String entry : entries) {
            packageNames.addAll(ApplicationMacroResolver.resolvePackageName(entry));
        }
        return packageNames;
    }
}
