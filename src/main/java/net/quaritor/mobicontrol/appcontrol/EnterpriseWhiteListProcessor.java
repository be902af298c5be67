package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Only the listed packages may be launched: every other installed application has its launch
 * disabled.
 */
public class EnterpriseWhiteListProcessor extends BaseProgramControlProcessor {

    @Inject
    public EnterpriseWhiteListProcessor(final ApplicationManager applicationManager,
            final ProgramControlSettings settings, final Logger logger) {
        super(applicationManager, settings, logger);
    }

    @Override
    public void apply() {
        final Set<String> allowed = getListedPackages();
        for (final ApplicationInfo application : getApplicationManager().getApplicationsInfo()) {
            if (!allowed.contains(application.getPackageName())) {
                getLogger().debug("[EnterpriseWhiteListProcessor][apply] disabling package %s", application.getPackageName());
                getApplicationManager().disableApplicationLaunch(application.getPackageName());
            }
        }
    }

    @Override
    public void wipe() {
        final Set<String> allowed = getAppliedPackages();
        for (final ApplicationInfo application : getApplicationManager().getApplicationsInfo()) {
            if (!allowed.contains(application.getPackageName())) {
                getLogger().debug("[EnterpriseWhiteListProcessor][wipe] enabling package %s", application.getPackageName());
                getApplicationManager().enableApplicationLaunch(application.getPackageName());
            }
        }
    }
}
