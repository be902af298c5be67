/*
 * Base ApplicationManager built on the context's PackageManager and ActivityManager. It lists
 * installed packages, checks install and running state, launches apps, finds other home launchers
 * and toggles this app's own components. Subclasses supply createApplicationInfo, which shapes
 * each listed record, and the install, uninstall and wipe operations. The six enable/disable
 * launch, installation and uninstallation methods throw UnsupportedOperationException unless
 * overridden. Each constructor appends its own package name to the static PREDEFINED_EXCEPTIONS
 * list shared by all instances.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Provides implementation what is not depend on Android version.
 */
@Permission(id = "android.permission.CHANGE_COMPONENT_ENABLED_STATE", target = PackageManager.class)
public abstract class BaseApplicationManager implements ApplicationManager {

	/**
	 * Static list shared across instances: it starts with the settings package, and every
	 * constructed manager adds its package name, so the same name can appear more than once.
	 */
	protected static final List<String> PREDEFINED_EXCEPTIONS = new ArrayList<String>();

	private final Context context;
	private final Logger logger;
	private final PackageManager androidPackageManager;
	private final ActivityManager androidActivityManager;
	/**
	 * Starts as the context's package name; getNonSotiLaunchers uses it as a prefix filter, and
	 * setCurrentPackageName can replace it.
	 */
	private String currentPackageName;

	@VisibleForTesting
	static final String PACKAGE_NAME_PREFIX = "net.quaritor.";

	static {
		PREDEFINED_EXCEPTIONS.add("com.android.settings");
	}

	public BaseApplicationManager(Context context, Logger logger) {
		Assert.notNull(context, "context parameter can't be null.");
		Assert.notNull(logger, "logger parameter can't be null.");

		this.context = context;
		this.logger = logger;

		// Both system services are looked up once here and reused by every query.
		this.androidPackageManager = context.getPackageManager();
		this.androidActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		this.currentPackageName = this.context.getPackageName();
		PREDEFINED_EXCEPTIONS.add(currentPackageName);
	}

	protected Context getContext() {
		return context;
	}

	protected PackageManager getAndroidPackageManager() {
		return androidPackageManager;
	}

	protected Logger getLogger() {
		return logger;
	}

	protected abstract ApplicationInfo createApplicationInfo(PackageInfo packageInfo);

	@Override
	public List<String> getInstalledPrograms() {

		List<PackageInfo> apps = androidPackageManager.getInstalledPackages(0);
		final List<String> result = new ArrayList<String>(apps.size());

		for (final PackageInfo app : apps) {
			// Keeps only packages whose FLAG_SYSTEM bit is clear and wraps each "@@" record in
			// double quotes.
			if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				result.add("\"" + createApplicationInfo(app).getInfo() + "\"");
			}
		}

		return result;

	}

    @Override
    public List<net.quaritor.mobicontrol.appcontrol.ApplicationInfo> getApplicationsInfo() {
        // Same filter as getInstalledPrograms, but returns the record objects instead of quoted
        // strings.
        List<PackageInfo> apps = androidPackageManager.getInstalledPackages(0);
        final ArrayList<ApplicationInfo> result = new ArrayList<ApplicationInfo>(apps.size());
        for (final PackageInfo app : apps) {
            if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(createApplicationInfo(app));
            }
        }
        return result;
    }

	@Override
	public List<String> getInstalledSystemPrograms() {
		List<PackageInfo> apps = androidPackageManager.getInstalledPackages(0);
		final List<String> result = new ArrayList<String>(apps.size());

		for (final PackageInfo app : apps) {
			// FLAG_SYSTEM is bit value 1, so the masked result equals 1 exactly when the package
			// is a system package.
			if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1) {
				result.add("\"" + createApplicationInfo(app).getInfo() + "\"");
			}
		}

		return result;
	}

	@Override
	public boolean isApplicationInstalled(final String packageName) {
		// Linear, case-sensitive scan over every installed package; a null name never matches, so
		// it returns false.
		boolean found = false;
        List<PackageInfo> packages =
                androidPackageManager.getInstalledPackages(0);
        for (PackageInfo pack : packages) {
            if (pack.packageName.equals(packageName)) {
                found = true;
                break;
            }
        }
		return found;
    }

	@Override
	public void enableApplicationLaunch(final String packageName) {
		throw new UnsupportedOperationException("Enable Application Launch");
	}

	@Override
	public void disableApplicationLaunch(final String packageName) {
		throw new UnsupportedOperationException("Disable Application Launch");
	}

	@Override
	public void enableApplicationInstallation(final String packageName) {
		throw new UnsupportedOperationException("Enable Application Installation");
	}

	@Override
	public void disableApplicationInstallation(final String packageName) {
		throw new UnsupportedOperationException("Disable Application Installation");
	}

	@Override
	public void enableApplicationUninstallation(final String packageName) {
		throw new UnsupportedOperationException("Enable Application Uninstallation");
	}

	@Override
	public void disableApplicationUninstallation(final String packageName) {
		throw new UnsupportedOperationException("Disable Application Uninstallation");
	}

	@Override
	public void startDefaultPackageActivity(final String packageName) {
		// The launch intent is null for packages that are not installed or have no launcher
		// activity; in that case nothing is started and no error is reported.
		Intent launchIntent = getAndroidPackageManager().getLaunchIntentForPackage(packageName);
		if (null != launchIntent) {
			getContext().startActivity(launchIntent);
		}
	}

	@Override
	public boolean isApplicationRunning(final String packageName) {

		List<ActivityManager.RunningAppProcessInfo> apps = androidActivityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo app : apps) {
			// Matches on process name, so a package only counts as running if one of its processes
			// carries exactly that name.
			if (app.processName.equals(packageName)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isActivityRunning(final Context context, final String activityDescr) {

		// Requests all tasks and compares each top activity's ComponentName.toString() ignoring
		// case, so activityDescr must use that "ComponentInfo{pkg/cls}" form.
		final List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity.toString().equalsIgnoreCase(activityDescr)) {
				isActivityFound = true;
			}
		}

		return isActivityFound;
	}

	@Override
	public ImmutableCollection<String> getNonSotiLaunchers() {
		// Queries activities handling MAIN with CATEGORY_HOME.
		getLogger().debug("getNonSotiLaunchers: current package name %s", getCurrentPackageName());
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launcherApps = getAndroidPackageManager().queryIntentActivities(intent, 0);
		final List<String> result = new ArrayList<String>();
		for (final ResolveInfo info : launcherApps) {
			final String s = info.activityInfo.packageName;
			// The prefix test also drops packages that merely start with the current name; e.g.
			// current "a.b" excludes "a.b.launcher". The result is an immutable copy.
			if (null != s && !s.startsWith(getCurrentPackageName())) {
				getLogger().debug("getNonSotiLaunchers: adding %s to the list..", s);
				result.add(s);
			}
		}
		return ImmutableList.copyOf(result);
	}

	@Override
	public void disableComponent(final String fullComponentName) {
		// The component is always resolved inside this app's own package; DONT_KILL_APP keeps the
		// process alive while the state changes.
		final ComponentName cn = new ComponentName(context.getPackageName(), fullComponentName);
		getAndroidPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void enableComponent(final String fullComponentName) {
		final ComponentName cn = new ComponentName(context.getPackageName(), fullComponentName);
		getAndroidPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	protected String getCurrentPackageName() {
		return currentPackageName;
	}

	protected void setCurrentPackageName(final String packageName) {
		this.currentPackageName = packageName;
	}

    /**
     * The install check runs first, so a missing package returns false without querying its
     * setting. An IllegalArgumentException, for instance if the package disappears between the two
     * calls, is logged and also yields false. Only COMPONENT_ENABLED_STATE_DISABLED counts as
     * disabled; default, enabled and other states return true.
     */
    public boolean isApplicationEnabled(String packageName) {
        boolean enabled = false;
        try {
            if(isApplicationInstalled(packageName)){
                enabled = getAndroidPackageManager().getApplicationEnabledSetting(packageName)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
        } catch (IllegalArgumentException e) {
            logger.error("Exception:", e);
        }

        return enabled;
    }
}
