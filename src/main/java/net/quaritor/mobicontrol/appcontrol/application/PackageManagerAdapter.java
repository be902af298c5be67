package net.quaritor.mobicontrol.appcontrol.application;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Installs and removes packages silently through the platform package manager, and waits for the
 * package manager to report the result.
 */
@Permission(id = "android.permission.INSTALL_PACKAGES", target = PackageManager.class)
public class PackageManagerAdapter {
    static final int INSTALL_EXTERNAL = 0x00000008;
    private static final long OPERATION_TIMEOUT = 120000;

    private final PackageManager packageManager;
    private final Logger logger;

    @Inject
    public PackageManagerAdapter(final Context context, final Logger logger) {
        this.packageManager = context.getPackageManager();
        this.logger = logger;
    }

    /**
     * Returns the package manager's install code (1 on success, negative on failure). The hidden
     * installPackage call is reached through reflection; failing to reach it throws.
     */
    public int installApplication(final String apkFileName, final InstallFlags flags) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InterruptedException {
        final PackageInstallObserver observer = new PackageInstallObserver();
        final Method installPackage = PackageManager.class.getMethod("installPackage",
                Uri.class, IPackageInstallObserver.class, int.class, String.class);
        logger.debug("[PackageManagerAdapter][installApplication] %s flags=%s", apkFileName, flags);
        installPackage.invoke(packageManager, Uri.fromFile(new File(apkFileName)), observer, toPlatformFlags(flags), null);
        synchronized (observer) {
            final long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            while (!observer.hasResult() && System.currentTimeMillis() < deadline) {
                observer.wait(OPERATION_TIMEOUT);
            }
        }
        return observer.hasResult() ? observer.getOperationResult() : PackageManager.INSTALL_FAILED_INTERNAL_ERROR;
    }

    /**
     * Returns the package manager's delete code (1 on success, negative on failure).
     */
    public int uninstallApplication(final String packageName, final int flags) throws InterruptedException {
        final PackageDeleteObserver observer = new PackageDeleteObserver();
        logger.debug("[PackageManagerAdapter][uninstallApplication] %s flags=%d", packageName, flags);
        packageManager.deletePackage(packageName, observer, flags);
        synchronized (observer) {
            final long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            while (!observer.hasResult() && System.currentTimeMillis() < deadline) {
                observer.wait(OPERATION_TIMEOUT);
            }
        }
        return observer.hasResult() ? observer.getOperationResult() : PackageManager.DELETE_FAILED_INTERNAL_ERROR;
    }

    private static int toPlatformFlags(final InstallFlags flags) {
        switch (flags) {
            case INSTALL_EXTERNAL:
                return INSTALL_EXTERNAL;
            case INSTALL_REPLACE_EXISTING:
                return PackageManager.INSTALL_REPLACE_EXISTING;
            default:
                return PackageManager.INSTALL_INTERNAL;
        }
    }
}
