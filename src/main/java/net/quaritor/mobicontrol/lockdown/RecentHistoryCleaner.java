package net.quaritor.mobicontrol.lockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClearBase;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The recent-apps cleaning chain: the activities RecentClear01 ... RecentClear20 each push one
 * task into the recent list and hand over to the next; the last one starts the kiosk. They stay
 * disabled while the device is not locked down.
 */
public class RecentHistoryCleaner {
    static final int CHAIN_LENGTH = 20;
    private static final String STEP_CLASS_FORMAT = RecentClearBase.class.getPackage().getName() + ".RecentClear%02d";

    private final Context context;
    private final PackageManager packageManager;
    private final Logger logger;
    private final List<ComponentName> lockdownActivities = new ArrayList<>();

    @Inject
    public RecentHistoryCleaner(Context context, PackageManager packageManager, Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(packageManager, "packageManager parameter can't be null.");
        this.context = context;
        this.packageManager = packageManager;
        this.logger = logger;
    }

    public static Intent getCleaningIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, String.format(STEP_CLASS_FORMAT, 1));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public synchronized void generateLockdownActivitiesList() {
        lockdownActivities.clear();
        for (int step = 1; step <= CHAIN_LENGTH; step++) {
            lockdownActivities.add(new ComponentName(context, String.format(STEP_CLASS_FORMAT, step)));
        }
    }

    public void enableLockdownActivities() {
        setLockdownActivitiesState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void disableLockdownActivities() {
        setLockdownActivitiesState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private synchronized void setLockdownActivitiesState(int state) {
        for (ComponentName activity : lockdownActivities) {
            try {
                packageManager.setComponentEnabledSetting(activity, state, PackageManager.DONT_KILL_APP);
            } catch (RuntimeException e) {
                logger.error(String.format("[RecentHistoryCleaner] cannot set state %d of %s", state, activity.getClassName()), e);
            }
        }
    }
}
