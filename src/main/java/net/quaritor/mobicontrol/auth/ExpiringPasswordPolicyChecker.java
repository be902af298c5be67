/*
 * Decides whether the user still needs an expiring-password warning and drives its repeat
 * schedule. It supplies the expiring status, pending-action type, action string and message to the
 * shared password-checker base. isPolicyAccepted reads the warning window from the scheduler, so
 * the scheduler must be initialised before that call. addPendingAction records the time the
 * warning was shown, and ExpiringPasswordPolicyScheduler uses that time to compute the next check.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;

import org.jetbrains.annotations.NotNull;

public class ExpiringPasswordPolicyChecker extends BasePasswordPolicyChecker {

    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    /**
     * Kept here as well as passed to the base class, so isPolicyAccepted can clear stale
     * expiring-password actions.
     */
    private final PendingActionManager pendingActionManager;

    private ExpiringPasswordPolicyScheduler scheduler;

    @Inject
    public ExpiringPasswordPolicyChecker(@NotNull final AdminContext adminContext,
                                         @NotNull final PasswordExpirationManager passwordExpirationManager,
                                         @NotNull final Logger logger,
                                         @NotNull final ModalActivityManager modalActivityManager,
                                         @NotNull final PendingActionManager pendingActionManager,
                                         @NotNull final ExpiringPasswordPolicyScheduler scheduler
                                         ) {
        super(logger, modalActivityManager, pendingActionManager);

        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.scheduler = scheduler;
    }

    /**
     * Calls init on every request, so the last-shown time and the interval string are read again
     * from settings storage each time.
     */
    @Override
    public PolicyScheduler getScheduler() {
        scheduler.init(this);
        return scheduler;
    }

    @Override
    protected int getPasswordStatus() {
        return PasswordPolicyDialogActivity.PASSWORD_EXPIRING;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRING;
    }

    /**
     * The elapsed-realtime stamp becomes the base for the scheduler's next check, which is
     * lastShown plus the current reminder interval.
     */
    @Override
    public void addPendingAction(Context context) {
        super.addPendingAction(context);
        scheduler.setLastShown(SystemClock.elapsedRealtime());
    }

    @Override
    public boolean isPolicyAccepted() {
        // The check runs through adminContext.execute, and its Boolean result is returned as the
        // acceptance state.
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(true, "ExpiringPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                // The warning window is the first number in the schedule string, so it is 7 days
                // under the default "7,3,1,…" schedule; it stays 0 until the scheduler's init has
                // parsed the schedule.
                boolean isPasswordExpiring = passwordExpirationManager.isPasswordExpiring(scheduler.getNumberOfDaysToStartWarningBeforeExpiration());
                getLogger().debug("[ExpiringPasswordPolicyChecker][isPolicyAccepted] isPasswordExpiring?: %s", isPasswordExpiring);

                // Once the password is outside the warning window, any queued expiring-password
                // action is removed so no outdated reminder stays pending.
                if (!isPasswordExpiring) {
                    pendingActionManager.deleteByType(PendingActionType.PASSWORD_EXPIRING);
                }

                return !isPasswordExpiring;

            }
        });
    }

    @Override
    public String getAction() {
        // This string also keys the scheduler's stored last-shown time in the "policy" settings
        // section.
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRING";
    }

    @Override
    public int getMessage() {
        return R.string.str_server_err_pass_expiring;
    }
}
