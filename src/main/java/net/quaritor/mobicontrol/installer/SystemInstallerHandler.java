/*
 * Reacts to admin enable and disable messages by blocking or restoring launch of installer apps
 * found among the installed system programs. receive routes each message by its destination to one
 * of two private methods. Both methods rebuild the installer list from ApplicationManager on every
 * call, so the set they act on reflects what is installed at that moment.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Only these two destinations reach this listener; for any other destination receive does nothing
 * beyond logging.
 */
@SubscribeTo(destinations = {"net.quaritor.mobicontrol.admin.onEnabled", "net.quaritor.mobicontrol.admin.onDisabled"})
public class SystemInstallerHandler implements MessageListener {

    // Position of the package name in a program entry split on "@@"; index 1 is the second field.
    private static final int PROGRAM_DESCRIPTOR_PKG_INDEX = 1;

    private final ApplicationManager applicationManager;
    private final Logger logger;

    @Inject
    public SystemInstallerHandler(
            @NotNull ApplicationManager applicationManager,
            @NotNull Logger logger) {
        this.applicationManager = applicationManager;
        this.logger = logger;
    }

    @Override
    public void receive(Message message) {
        logger.debug("[HideInstallerAgent][receive] - begin - message: %s", message);
        if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            hideSystemInstallerIcon();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.onDisabled")) {
            showSystemInstallerIcon();
        }
        logger.debug("[HideInstallerAgent][receive] - end");
    }

    private void hideSystemInstallerIcon() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");
        final List<String> installers = getInstallerAppList();

        // Each found package is disabled in turn; an empty list leaves every app as it was.
        for (final String installer : installers) {
            applicationManager.disableApplicationLaunch(installer);
        }
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - end");
    }

    private void showSystemInstallerIcon() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");
        final List<String> installers = getInstallerAppList();

        for (String installer : installers) {
            applicationManager.enableApplicationLaunch(installer);
        }
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - end");
    }

    // Keeps entries that contain one of the two words in the pattern, ignoring case, followed
    // somewhere later by "installer", and takes the second "@@" field of each. For example, a
    // matching entry of the form label@@pkg@@rest yields pkg. A matching entry with no "@@" splits
    // into one field and is skipped. Results keep the order of getInstalledSystemPrograms, and
    // duplicates are kept.
    private List<String> getInstallerAppList() {
        List<String> installers = new ArrayList<>();
        Pattern pattern = Pattern.compile("(?i)((.*mobicontrol)|(.*honeywell))(.*(installer).*)");
        List<String> installedPrograms = applicationManager.getInstalledSystemPrograms();
        for (String program : installedPrograms) {
            Matcher matcher = pattern.matcher(program);
            if (matcher.find()) {
                final List<String> programDescriptors = StringUtils.split(program, "@@");
                if (programDescriptors.size() > PROGRAM_DESCRIPTOR_PKG_INDEX) {
                    String installerApp = programDescriptors.get(PROGRAM_DESCRIPTOR_PKG_INDEX);
                    installers.add(installerApp);
                }
            }
        }
        return installers;
    }
}
