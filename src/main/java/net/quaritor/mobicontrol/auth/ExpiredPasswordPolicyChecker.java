/*
 * Checks whether the device password has expired. isPolicyAccepted reports acceptance only when
 * the password is not expired, and it then deletes any PASSWORD_EXPIRED pending actions. When the
 * check fails, the base class files a pending action with the expired status and message. The
 * "DefaultScheduler" scheduler is bound to this checker on every getScheduler call.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.name.Named;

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

public class ExpiredPasswordPolicyChecker extends BasePasswordPolicyChecker {

    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    /**
     * Keeps its own reference to the same manager handed to the base class, because the base field
     * is private.
     */
    private final PendingActionManager pendingActionManager;
    private final PolicyScheduler policyScheduler;

    @Inject
    public ExpiredPasswordPolicyChecker(@NotNull AdminContext adminContext,
                                        @NotNull PasswordExpirationManager passwordExpirationManager,
                                        @NotNull Logger logger,
                                        @NotNull ModalActivityManager modalActivityManager,
                                        @NotNull PendingActionManager pendingActionManager,
                                        @Named("DefaultScheduler") @NotNull PolicyScheduler policyScheduler) {
        super(logger, modalActivityManager, pendingActionManager);

        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.policyScheduler = policyScheduler;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // init runs on every call, so the returned scheduler is always bound to this checker.
        policyScheduler.init(this);
        return policyScheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // Goes into the "password_status" extra of the pending action's message.
        return PasswordPolicyDialogActivity.PASSWORD_EXPIRED;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRED;
    }

    @Override
    public boolean isPolicyAccepted() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(true, "ExpiredPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                boolean isPasswordExpired = passwordExpirationManager.isPasswordExpired();
                getLogger().debug("[ExpiredPasswordPolicyChecker][isPolicyAccepted] isPasswordExpired?: %s", isPasswordExpired);
                // Once the password is no longer expired, every earlier PASSWORD_EXPIRED pending
                // action is removed. The delete runs on each accepted check, even when none exist.
                if (!isPasswordExpired) {
                    pendingActionManager.deleteByType(PendingActionType.PASSWORD_EXPIRED);
                }
                // Acceptance is the inverse of expiry: an expired password means the policy is not
                // accepted.
                return !isPasswordExpired;
            }
        });
    }

    @Override
    public String getAction() {
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRED";
    }

    @Override
    public int getMessage() {
        // Becomes the description text of the pending action built in addPendingAction.
        return R.string.str_server_err_pass_expired;
    }


}
