package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Whitelist for Samsung MDM 2.1 and later, whose application policy keeps the launch state of each
 * package: only the other installed applications whose launch state differs are changed, since
 * each change through the policy is slow.
 */
public class Mdm21WhiteListProcessor extends BaseProgramControlProcessor {

    @Inject
    public Mdm21WhiteListProcessor(final ApplicationManager applicationManager,
            final ProgramControlSettings settings, final Logger logger) {
        super(applicationManager, settings, logger);
    }

    @Override
    public void apply() {
        final Set<String> allowed = getListedPackages();
        for (final ApplicationInfo application : getApplicationManager().getApplicationsInfo()) {
            if (!allowed.contains(application.getPackageName()) && application.isLaunchEnabled()) {
                getLogger().debug("[Mdm21WhiteListProcessor][apply] disabling package %s", application.getPackageName());
                getApplicationManager().disableApplicationLaunch(application.getPackageName());
            }
        }
    }

    @Override
    public void wipe() {
        final Set<String> allowed = getAppliedPackages();
        for (final ApplicationInfo application : getApplicationManager().getApplicationsInfo()) {
            if (!allowed.contains(application.getPackageName()) && !application.isLaunchEnabled()) {
                getLogger().debug("[Mdm21WhiteListProcessor][wipe] enabling package %s", application.getPackageName());
                getApplicationManager().enableApplicationLaunch(application.getPackageName());
            }
        }
    }
}
