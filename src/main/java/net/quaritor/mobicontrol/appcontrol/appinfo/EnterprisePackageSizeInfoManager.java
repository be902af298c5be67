/*
 * Gets a package's cache, code and data sizes by reflectively calling a PackageManager method that
 * reports through an IPackageStatsObserver callback. The caller clears a one-slot queue, starts
 * the request, then waits up to 3000 ms for the observer to place a result there. A timeout or a
 * failed callback yields null. Checked reflection and interrupt errors are rethrown as
 * IllegalStateException.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

public class EnterprisePackageSizeInfoManager implements PackageSizeInfoManager {
    /**
     * Milliseconds, used as the poll timeout.
     */
    private static final int GET_PACKAGE_SIZE_INFO_TIMEOUT = 3000;
    /**
     * Sentinel compared by identity, so a failed callback wakes the waiting caller at once instead
     * of leaving it to sit out the timeout.
     */
    private static final PackageStats FAILED_STATS = new PackageStats("");

    private final LinkedBlockingQueue<PackageStats> exchanger;
    private final PackageManager packageManager;
    private final IPackageStatsObserver statsObserver;
    private final Method getPackageSizeInfoMethod;

    public EnterprisePackageSizeInfoManager(PackageManager packageManager, Method getPackageSizeInfoMethod) {
        // Capacity 1: each request expects a single result.
        this.exchanger = new LinkedBlockingQueue<PackageStats>(1);
        this.packageManager = packageManager;
        this.getPackageSizeInfoMethod = getPackageSizeInfoMethod;
        statsObserver = new StatsObserver();
    }

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException {
        ApplicationSizeInfo applicationSizeInfo;
        try {
            applicationSizeInfo = doGetPackageInfo(packageName);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        return applicationSizeInfo;
    }

    private ApplicationSizeInfo doGetPackageInfo(String packageName) throws IllegalAccessException, InvocationTargetException, InterruptedException {
        // Drops any result that arrived after an earlier call had already timed out, so it is not
        // mistaken for this package's result.
        exchanger.clear();
        getPackageSizeInfoMethod.invoke(packageManager, packageName, statsObserver);
        PackageStats stats = exchanger.poll(GET_PACKAGE_SIZE_INFO_TIMEOUT, TimeUnit.MILLISECONDS);
        // Null covers both the timeout (poll returned null) and the failure sentinel.
        return stats != null && stats != FAILED_STATS ? new ApplicationSizeInfo(stats.cacheSize, stats.codeSize, stats.dataSize) : null;
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // A failed call or null stats becomes the sentinel so the caller is still woken.
            final PackageStats actualStats = succeeded && stats != null ? stats : FAILED_STATS;

            try {
                // put blocks while the single slot is occupied, for instance by an unconsumed late
                // result, until the next clear() frees it.
                exchanger.put(actualStats);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
