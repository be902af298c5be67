/*
 * Provider that tries to build EnterprisePackageSizeInfoManager through reflection. It looks up
 * the observer interface, the getPackageSizeInfo method on the runtime PackageManager class and
 * the manager's constructor by name. If any step fails, it logs a warning and returns
 * NullPackageSizeInfoManager. Each get() call repeats the lookup.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Provider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class PackageSizeInfoManagerProvider implements Provider<PackageSizeInfoManager> {
    private final Logger logger;
    private final PackageManager packageManager;

    @Inject
    public PackageSizeInfoManagerProvider(final Context context, final Logger logger) {
        this.logger = logger;

        packageManager = context.getPackageManager();
    }

    @Override
    public PackageSizeInfoManager get() {
        PackageSizeInfoManager manager;

        try {
            final Class<?> observerClass = Class.forName("android.content.pm.IPackageStatsObserver");
            // getMethod finds only public methods, searched on the concrete PackageManager class
            // the context returned.
            final Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, observerClass);

            // The manager is also created by reflection, so a missing class or constructor ends up
            // in the same fallback as a missing method.
            final Class<?> managerClass = Class.forName("net.quaritor.mobicontrol.appcontrol.appinfo.EnterprisePackageSizeInfoManager");
            final Constructor<?> constructor = managerClass.getConstructor(PackageManager.class, Method.class);
            manager = (PackageSizeInfoManager) constructor.newInstance(packageManager, getPackageSizeInfoMethod);
        } catch (Exception e) {
            logger.warn("Failed to create application package size info manager. Falling back to null package size info manager.", e);
            manager = new NullPackageSizeInfoManager();
        }

        return manager;
    }
}
