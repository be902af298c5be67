package net.quaritor.mobicontrol.appcontrol;

import java.util.LinkedHashSet;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Puts the program-control list on the device through the application manager, and takes it off
 * again. Macros of the list (%browser% and the like) are expanded to their packages.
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
        final Set<String> packageNames = new LinkedHashSet<String>();
        for (final String entry : settings.getPackageNames()) {
            packageNames.addAll(ApplicationMacroResolver.resolvePackageName(entry));
        }
        return packageNames;
    }
}
