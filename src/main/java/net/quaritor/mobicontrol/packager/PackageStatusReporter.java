package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;

/**
 * Tells the server's event log what became of its packages once none waits for an install or an
 * uninstall: an installed package is then kept as installed, an uninstalled one is forgotten, a
 * downloaded one waits for its install time.
 */
public class PackageStatusReporter implements PackageInstaller {
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public PackageStatusReporter(final PackageDescriptorStorage packageDescriptorStorage, final MessageBus messageBus,
                                 final Logger logger) {
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void reportPackagesStatusToDsWhenAllDone() {
        if (packageDescriptorStorage.hasPendingPackages()) {
            logger.debug("[PackageStatusReporter][reportPackagesStatusToDsWhenAllDone] packages still pending, no report yet");
            return;
        }
        for (final PackageDescriptor descriptor : packageDescriptorStorage.getAllReportPending()) {
            switch (descriptor.getState()) {
                case InstalledReportPending:
                    report(String.format("Package %s installed", descriptor.getName()));
                    descriptor.markAsReported();
                    packageDescriptorStorage.update(descriptor);
                    break;
                case UninstalledReportPending:
                    report(String.format("Package %s uninstalled", descriptor.getName()));
                    packageDescriptorStorage.delete(descriptor);
                    break;
                default:
                    report(String.format("Package %s is deferred until its install time", descriptor.getName()));
                    break;
            }
        }
    }

    private void report(final String text) {
        logger.info("[PackageStatusReporter][report] %s", text);
        messageBus.sendMessageSilently(DsMessages.forEventLogMessage(text, McEvent.CUSTOM_MESSAGE));
    }
}
