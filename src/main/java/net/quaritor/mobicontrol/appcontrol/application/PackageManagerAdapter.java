package net.quaritor.mobicontrol.appcontrol.application;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs and removes packages silently through the platform package manager, and waits for the
 * package manager to report the result.
 */
@Permission(id = "android.permission.INSTALL_PACKAGES", target = PackageManager.class)
public class PackageManagerAdapter {
    private static final long OPERATION_TIMEOUT = 120000;

    private final Context context;
    private final PackageManager packageManager;
    private final Logger logger;

    @Inject
    public PackageManagerAdapter(final Context context, final Logger logger) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.logger = logger;
    }

    /**
     * Returns the package installer's result (1 on success, negative on failure). The package file
     * is written into a session of the platform's package installer, which installs it on commit.
     */
    public int installApplication(final String apkFileName, final InstallFlags flags) throws IOException, InterruptedException {
        final PackageInstaller installer = packageManager.getPackageInstaller();
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setInstallLocation(toInstallLocation(flags));
        final int sessionId = installer.createSession(params);
        final PackageInstallObserver observer = new PackageInstallObserver(sessionId);
        final HandlerThread callbackThread = new HandlerThread("PackageInstallObserver");
        callbackThread.start();
        installer.registerSessionCallback(observer, new Handler(callbackThread.getLooper()));
        logger.debug("[PackageManagerAdapter][installApplication] %s flags=%s session=%d", apkFileName, flags, sessionId);
        try {
            final File apkFile = new File(apkFileName);
            final PackageInstaller.Session session = installer.openSession(sessionId);
            try {
                final InputStream input = new FileInputStream(apkFile);
                try {
                    final OutputStream output = session.openWrite(apkFile.getName(), 0, apkFile.length());
                    try {
                        IOUtils.copyStream(input, output);
                        session.fsync(output);
                    } finally {
                        output.close();
                    }
                } finally {
                    IOUtils.closeQuietly(input);
                }
                final Intent result = new Intent("net.quaritor.mobicontrol.INSTALL_RESULT").setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, sessionId, result, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            } finally {
                session.close();
            }
            synchronized (observer) {
                final long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
                while (!observer.hasResult() && System.currentTimeMillis() < deadline) {
                    observer.wait(OPERATION_TIMEOUT);
                }
            }
        } finally {
            installer.unregisterSessionCallback(observer);
            callbackThread.quit();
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

    private static int toInstallLocation(final InstallFlags flags) {
        switch (flags) {
            case INSTALL_EXTERNAL:
                return PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
            case INSTALL_REPLACE_EXISTING:
                return PackageInfo.INSTALL_LOCATION_AUTO;
            default:
                return PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
        }
    }
}
