package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The command for enterprise (MDM) specific uninstallation, which enables uninstallation of the application
 * before submitting it for uninstallation.
 */
public class MdmUninstallCommand extends BaseUninstallCommand {

    private final ApplicationManager applicationManager;

    @Inject
    MdmUninstallCommand(final ApplicationManager applicationManager, final Logger logger) {
        super(logger);
        this.applicationManager = applicationManager;
    }

    /**
     * Uninstallation is enabled only when it is not already enabled, and uninstallApplication is
     * then always called. The uninstall result is not returned, so execute still reports OK.
     */
    @Override
    protected void uninstallApplication(final String packageName) {
        // uninstallation has to be enabled before the application can be removed
        if (!applicationManager.isApplicationUninstallEnabled(packageName)) {
            applicationManager.enableApplicationUninstallation(packageName);
        }
        applicationManager.uninstallApplication(packageName);
    }
}
