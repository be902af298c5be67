/*
 * Uninstall command variant that passes the package name parsed by the base class to
 * GenericProgramControlProcessor as an uninstallation request.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * The command for non-MDM applications uninstallation.
 */
public class GenericUninstallCommand extends BaseUninstallCommand {

    @NotNull
    private final GenericProgramControlProcessor programControlProcessor;

    @Inject
    GenericUninstallCommand(@NotNull final GenericProgramControlProcessor programControlProcessor,
                            @NotNull final Logger logger) {
        super(logger);
        this.programControlProcessor = programControlProcessor;
    }

    @Override
    protected void uninstallApplication(final String packageName) {
        // This only files a request; the base class returns OK as soon as this call returns,
        // whatever the request later leads to.
        programControlProcessor.requestUninstallation(packageName);
    }
}
