package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The listed packages may neither be launched nor installed.
 */
public class BlackListProcessor extends BaseProgramControlProcessor {

    @Inject
    public BlackListProcessor(final ApplicationManager applicationManager, final ProgramControlSettings settings,
            final Logger logger) {
        super(applicationManager, settings, logger);
    }

    @Override
    public void apply() {
        for (final String packageName : getListedPackages()) {
            getLogger().debug("[BlackListProcessor][apply] disabling package %s", packageName);
            getApplicationManager().disableApplicationLaunch(packageName);
            getApplicationManager().disableApplicationInstallation(packageName);
        }
    }

    @Override
    public void wipe() {
        for (final String packageName : getAppliedPackages()) {
            getLogger().debug("[BlackListProcessor][wipe] enabling package %s", packageName);
            getApplicationManager().enableApplicationInstallation(packageName);
            getApplicationManager().enableApplicationLaunch(packageName);
        }
    }
}
