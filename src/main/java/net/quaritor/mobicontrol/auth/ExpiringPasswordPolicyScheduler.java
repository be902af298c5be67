package net.quaritor.mobicontrol.auth;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Schedules repeated expiry warnings in three bands by days left, each band with its own repeat
 * interval. All times are on the elapsedRealtime clock.
 */
public class ExpiringPasswordPolicyScheduler implements PolicyScheduler {
    /**
     * int arithmetic: ONE_DAY is 86,400,000 ms, which fits in an int.
     */
    private static final int ONE_MINUTE = 60 * 1000;
    private static final int ONE_DAY = 24 * 60 * ONE_MINUTE;
    static final int INITIAL_INTERVAL = ONE_DAY;

    private static final String POLICY_CHECK = "policy";
    private static final String INTERVALS_KEY = "PWD_INT";

    /**
     * The format is three day thresholds (light, medium, hard) followed by three intervals in ms.
     * The defaults give 1 day, 2 hours and 15 minutes.
     */
    private static final String defaultSchedule = "7,3,1" + //Warning days
                                            ",86400000,7200000,900000"; //Warning intervals in milliseconds

    public static final int LIGHT_WARNING = 0;
    public static final int MEDIUM_WARNING = 1;
    public static final int HARD_WARNING = 2;

    private PolicyChecker policyChecker; //Used for retrieving the action

    private long lastShown; //Time when last shown
    /**
     * Replaced on every getNextTime by the interval of the current band.
     */
    private int annoyInterval = INITIAL_INTERVAL; //Used internally

    private String warningIntervals;
    private final SettingsStorage settingsStorage;
    private final PasswordExpirationManager expirationManager;
    private final AdminContext adminContext;

    /**
     * Both arrays hold zeros until init parses a schedule.
     */
    private int[] dateRanges = new int[3];
    private int[] intervals = new int[3];

    private final Logger logger;

    /**
     * Constructor
     *
     * @param settingsStorage   {@link net.quaritor.mobicontrol.settings.SettingsStorage}
     * @param expirationManager {@link net.quaritor.mobicontrol.auth.PasswordExpirationManager}
     * @param adminContext      {@link net.quaritor.mobicontrol.admin.AdminContext}
     * @param logger            {@link net.quaritor.mobicontrol.logging.Logger}
     */
    @Inject
    public ExpiringPasswordPolicyScheduler(SettingsStorage settingsStorage, PasswordExpirationManager expirationManager, AdminContext adminContext, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.expirationManager = expirationManager;
        this.adminContext = adminContext;

        this.logger = logger;
    }

    /**
     * Initializes the scheduler.
     * 
     * @param policyChecker {@link net.quaritor.mobicontrol.policy.PolicyChecker}
     */
    @Override
    public void init(PolicyChecker policyChecker) {
        this.policyChecker = policyChecker; //reference to the policy checker for which the scheduler is provided.
        // readValuesFromStorage must run first because it sets warningIntervals, which
        // parseIntervals reads.
        readValuesFromStorage(settingsStorage, policyChecker);
        parseIntervals(warningIntervals);
    }

    /**
     * Gets next time when the policy should be checked.
     * 
     * @return next check time
     */
    @Override
    public long getNextTime() {
        // Update the annoy interval based on the number of days until expiry
        updateAnnoyInterval(daysToExpire());
        logger.debug("[ExpiringPasswordPolicyScheduler] getNextTime() %s", annoyInterval);

        // lastShown may just have been reset by updateAnnoyInterval. Storing it under the
        // checker's action lets the next init restore it.
        settingsStorage.setValue(new StorageKey(POLICY_CHECK, policyChecker.getAction()), StorageValue.fromLong(lastShown));

        final long currentTime = SystemClock.elapsedRealtime();
        // With defaults and 2 days left, the band is medium, so nextTime is lastShown + 7,200,000
        // ms (2 hours).
        long nextTime = lastShown + annoyInterval;

        // An overdue time is pushed to one minute from now rather than returned in the past.
        if (nextTime < currentTime) {
            nextTime = currentTime + ONE_MINUTE;
        }

        return nextTime;
    }

    /**
     * Resets the state. This should be the case in situations such as when the user accepts the policy.
     */
    @Override
    public void resetInterval() {
        lastShown = SystemClock.elapsedRealtime();
    }

    /**
     * Sets the last shown time to the value passed in.
     */
    public void setLastShown(long lastShown) {
        this.lastShown = lastShown;
    }

    /**
     * Returns the number of days to start warning before the password expiration date/time.
     *
     * @return number of days to start warning before the password expiration date/time.
     */
    public int getNumberOfDaysToStartWarningBeforeExpiration() {
        // Returns 0 if init has not run yet.
        return dateRanges[LIGHT_WARNING];
    }

    /**
     * Reads the last shown timestamp and the intervals from the settings storage and update the scheduler.
     * 
     * @param settingsStorage {@link net.quaritor.mobicontrol.settings.SettingsStorage}
     * @param policyChecker   {@link net.quaritor.mobicontrol.policy.PolicyChecker}
     */
    private void readValuesFromStorage(SettingsStorage settingsStorage, PolicyChecker policyChecker) {
        StorageValue lastShown = settingsStorage.getValue(StorageKey.forSectionAndKey(POLICY_CHECK, policyChecker.getAction()));
        // With nothing stored, the first warning falls one interval after init.
        this.lastShown = lastShown.getLong().or(SystemClock.elapsedRealtime());

        // A schedule stored under policy/PWD_INT replaces defaultSchedule.
        StorageValue intervalStrVal = settingsStorage.getValue(StorageKey.forSectionAndKey(POLICY_CHECK, INTERVALS_KEY));
        // Use default schedule to calculate next alerting time
        warningIntervals = intervalStrVal.getString().or(defaultSchedule);
        logger.debug("[ExpiringPasswordPolicyScheduler] readValuesFromStorage() lastShown %s", this.lastShown);
    }

    /**
     * Update the interval at which alerts are generated.
     * 
     * @param daysToExpire number of days until password expiry
     */
    private void updateAnnoyInterval(int daysToExpire) {
        // The light threshold is not used here. Under the defaults, 2 days left gives the medium
        // band, while 1 or fewer gives the hard band.
        if (daysToExpire < dateRanges[MEDIUM_WARNING]) {
            if (daysToExpire > dateRanges[HARD_WARNING]) {
                annoyInterval = intervals[MEDIUM_WARNING];
            } else {
                annoyInterval = intervals[HARD_WARNING];
            }
        } else {
            // With 3 or more days left (defaults), the next check is always one light interval (1
            // day) from now.
            annoyInterval = intervals[LIGHT_WARNING];
            // the user does not start to get reminded yet, reset the 'last shown' time
            lastShown = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Return the number of days until the current password expires.
     * 
     * @return the number of days until the current password expires.
     */
    private Integer daysToExpire() {
        // A result of Integer.MAX_VALUE is at least any medium threshold, so it selects the light
        // band.
        return adminContext.execute(new BaseAdminRunnableWithResult<Integer, RuntimeException>(Integer.MAX_VALUE, "ExpiringPasswordPolicyScheduler.daysToExpire") {
            @Override
            public Integer run() {
                return expirationManager.daysToExpire();
            }
        });
    }

    /**
     * Parse the warning intervals string and update the date ranges and intervals for scheduling password expiration alerts.
     * 
     * @param warningPolicyString comma separated schedule string in the format of "#days.LW,#days.MW,#days.HW,ms.LW,ms.MW,ms.HW"
     */
    private void parseIntervals(String warningPolicyString) {
        // At least six tokens are needed, or an ArrayIndexOutOfBoundsException is thrown. Each
        // token must be a bare int with no spaces, or a NumberFormatException is thrown. Intervals
        // must stay at or below about 24.8 days in ms.
        String[] tokens = warningPolicyString.split(",");
        dateRanges[LIGHT_WARNING] = Integer.parseInt(tokens[LIGHT_WARNING]);
        dateRanges[MEDIUM_WARNING] = Integer.parseInt(tokens[MEDIUM_WARNING]);
        dateRanges[HARD_WARNING] = Integer.parseInt(tokens[HARD_WARNING]);

        intervals[LIGHT_WARNING] = Integer.parseInt(tokens[LIGHT_WARNING + 3]);
        intervals[MEDIUM_WARNING] = Integer.parseInt(tokens[MEDIUM_WARNING + 3]);
        intervals[HARD_WARNING] = Integer.parseInt(tokens[HARD_WARNING + 3]);
    }
}
