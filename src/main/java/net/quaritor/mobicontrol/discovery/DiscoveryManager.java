package net.quaritor.mobicontrol.discovery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Tells whether this build is the installer, which sets up the agent on a device, and finds an agent
 * of the same family (same package name up to its last part) already installed there.
 */
public class DiscoveryManager {
    /**
     * Application meta-data that marks the installer build.
     */
    public static final String INSTALLER_META_DATA = "net.quaritor.mobicontrol.INSTALLER";

    private final Context context;
    private final Logger logger;

    @Inject
    public DiscoveryManager(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public boolean isThisInstaller() {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            final Bundle metaData = info.metaData;
            return metaData != null && metaData.getBoolean(INSTALLER_META_DATA, false);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("[DiscoveryManager][isThisInstaller] own package not found", e);
            return false;
        }
    }

    public boolean isAgentInstalled() {
        return getInstalledAgentBundleId() != null;
    }

    /**
     * The package name of another agent of this family, or null when there is none.
     */
    public String getInstalledAgentBundleId() {
        final String own = context.getPackageName();
        final String family = own.substring(0, Math.max(own.lastIndexOf('.'), 0));
        final List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);
        for (final ApplicationInfo application : applications) {
            final String name = application.packageName;
            if (!own.equals(name) && (name.equals(family) || name.startsWith(family + "."))) {
                logger.debug("[DiscoveryManager][getInstalledAgentBundleId] found %s", name);
                return name;
            }
        }
        return null;
    }
}
