package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the packages whose activities may not run and the activities that stay allowed in them.
 * While enabled and something is blocked, it polls the activity in front and sends the user
 * home when that activity is blocked.
 */
public class PollingBlacklistManager implements ApplicationBlockChecker {
    static final long POLLING_INTERVAL = 1000;

    private final Context context;
    private final ActivityManager activityManager;
    private final Handler handler;
    private final Logger logger;
    private final Set<String> blockedPackages = new LinkedHashSet<>();
    private final Set<String> allowedActivities = new LinkedHashSet<>();
    private final Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            checkForegroundActivity();
            synchronized (PollingBlacklistManager.this) {
                if (polling) {
                    handler.postDelayed(this, POLLING_INTERVAL);
                }
            }
        }
    };
    private boolean enabled;
    private boolean polling;

    @Inject
    public PollingBlacklistManager(final Context context, final ActivityManager activityManager,
                                   final Handler handler, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(activityManager, "activityManager parameter can't be null.");
        Assert.notNull(handler, "handler parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
        this.activityManager = activityManager;
        this.handler = handler;
        this.logger = logger;
    }

    public synchronized void addBlockedPackage(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be empty.");
        blockedPackages.add(packageName);
    }

    public synchronized void removeBlockedApplication(final String packageName) {
        blockedPackages.remove(packageName);
    }

    /**
     * The activity is a component name such as "com.android.settings/.WifiSettings", or a package
     * name, which allows every activity of the package.
     */
    public synchronized void addAllowedActivity(final String activity) {
        Assert.hasLength(activity, "activity parameter can't be empty.");
        allowedActivities.add(activity);
    }

    public synchronized void removeAllowedActivity(final String activity) {
        allowedActivities.remove(activity);
    }

    public synchronized List<String> getListOfBlockedPackages() {
        return new ArrayList<>(blockedPackages);
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears both lists; the enabled state stays as it is.
     */
    public synchronized void reset() {
        blockedPackages.clear();
        allowedActivities.clear();
    }

    /**
     * Starts polling when enabled with blocked packages, and stops it otherwise.
     */
    public synchronized void applyBlacklistSettings() {
        final boolean shouldPoll = enabled && !blockedPackages.isEmpty();
        logger.debug("[PollingBlacklistManager][applyBlacklistSettings] enabled=%s, blocked=%s, allowed=%s",
                enabled, blockedPackages, allowedActivities);
        if (shouldPoll && !polling) {
            polling = true;
            handler.post(pollingTask);
        } else if (!shouldPoll && polling) {
            polling = false;
            handler.removeCallbacks(pollingTask);
        }
    }

    @Override
    public synchronized boolean isBlocked(final ComponentName appComponentName) {
        final String packageName = appComponentName.getPackageName();
        return blockedPackages.contains(packageName)
                && !allowedActivities.contains(packageName)
                && !allowedActivities.contains(appComponentName.flattenToShortString())
                && !allowedActivities.contains(appComponentName.flattenToString());
    }

    private void checkForegroundActivity() {
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return;
        }
        final ComponentName topActivity = tasks.get(0).topActivity;
        if (isBlocked(topActivity)) {
            logger.info("[PollingBlacklistManager] Blocked activity %s in front, returning to home screen",
                    topActivity.flattenToShortString());
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }
}
