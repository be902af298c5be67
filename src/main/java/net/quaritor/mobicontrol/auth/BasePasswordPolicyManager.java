/*
 * Reads and writes device password rules through Android's DevicePolicyManager for one admin
 * component. Password resets and policy writes run inside AdminContext.execute, while
 * getActivePolicy queries the DevicePolicyManager directly. Subclasses supply the default policy
 * and may extend doApplyPolicy with more fields. After startup, the bus message registers a local
 * receiver for the change broadcast that a password reset sends.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnable;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.auth.receiver.PasswordOrPolicyChangedReceiver;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Subscribing to the post-startup destination delays receiver registration until startup is done,
 * instead of doing it at construction.
 */
@SubscribeTo(destinations = {"net.quaritor.mobicontrol.lifecycle.post_startup"})
public abstract class BasePasswordPolicyManager implements PasswordPolicyManager, MessageListener {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final AdminContext adminContext;
    private final PasswordQualityManager passwordQualityManager;
    private final LocalBroadcastManager localBroadcastManager;

    @Inject
    protected BasePasswordPolicyManager(Context context,
                                        DevicePolicyManager devicePolicyManager,
                                        @Admin ComponentName admin,
                                        AdminContext adminContext,
                                        PasswordQualityManager passwordQualityManager,
                                        LocalBroadcastManager localBroadcastManager) {
        Assert.notNull(context, "context parameter can't be null");
        Assert.notNull(devicePolicyManager, "devicePolicyManager parameter can't be null.");
        Assert.notNull(admin, "admin parameter can't be null.");
        Assert.notNull(adminContext, "adminContext parameter can't be null.");
        Assert.notNull(passwordQualityManager, "passwordQualityManager parameter can't be null.");

        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.adminContext = adminContext;
        this.passwordQualityManager = passwordQualityManager;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    public void resetPassword(final String password) throws PasswordPolicyException {
        // The PasswordPolicyException type argument lets run() throw the checked exception that
        // doResetPassword declares.
        adminContext.execute(new BaseAdminRunnable<PasswordPolicyException>(
                "GenericPasswordPolicyManager.resetPassword") {

            @Override
            public void run() throws PasswordPolicyException {
                doResetPassword(password);
            }

        });
    }

    @Override
    public boolean isActivePasswordSufficient() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>
                (true, "GenericPasswordPolicyManager.isActivePasswordSufficient") {

            @Override
            public Boolean run() {
                return getDevicePolicyManager().isActivePasswordSufficient();
            }
        });
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Starting from the subclass default fixes the runtime type, which
        // EnterpriseMdmPolicyManager relies on when it casts to MdmPasswordPolicy. It also fills
        // subclass-only fields before the four DevicePolicyManager values overwrite the shared
        // ones.
        PasswordPolicy passwordPolicy = createDefaultPolicy();

        // The raw system quality integer becomes a PasswordQuality through the quality manager's
        // fromSystem mapping.
        passwordPolicy.setPasswordQuality(getPasswordQualityManager().fromSystem(getDevicePolicyManager().getPasswordQuality(getAdmin())));
        passwordPolicy.setMaximumFailedPasswordsForWipe(getDevicePolicyManager().getMaximumFailedPasswordsForWipe(getAdmin()));
        passwordPolicy.setMaximumTimeToLock(getDevicePolicyManager().getMaximumTimeToLock(getAdmin()));
        passwordPolicy.setPasswordMinimumLength(getDevicePolicyManager().getPasswordMinimumLength(getAdmin()));

        return passwordPolicy;
    }

    @Override
    public void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        // The null check runs before execute, so a null policy fails in the caller's thread and
        // not inside the admin context.
        Assert.notNull(policy, "policy parameter can't be null.");

        adminContext.execute(new BaseAdminRunnable<PasswordPolicyException>("GenericPasswordPolicyManager.applyPolicy") {

            @Override
            public void run() {
                doApplyPolicy(policy);
            }
        });
    }

    protected abstract PasswordPolicy createDefaultPolicy();

    // Writes four fields for this admin. The policy's quality must be non-null because
    // getSystemQuality is called on it. Overrides add their fields after calling this method.
    protected void doApplyPolicy(PasswordPolicy policy) {
        getDevicePolicyManager().setPasswordQuality(getAdmin(), policy.getPasswordQuality().getSystemQuality());
        getDevicePolicyManager().setMaximumFailedPasswordsForWipe(getAdmin(), policy.getMaximumFailedPasswordsForWipe());
        getDevicePolicyManager().setMaximumTimeToLock(getAdmin(), policy.getMaximumTimeToLock());
        getDevicePolicyManager().setPasswordMinimumLength(getAdmin(), policy.getPasswordMinimumLength());
    }

    protected ComponentName getAdmin() {
        return admin;
    }

    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    // Goes through applyPolicy and so through another adminContext.execute, nested inside the one
    // started by resetPassword.
    private void resetToDefaults() throws PasswordPolicyException {
        PasswordPolicy policy = createDefaultPolicy();
        applyPolicy(policy);
    }

    // Order matters: the active policy is captured first, then defaults are applied so the current
    // rules do not block the new password. The password is then set with
    // RESET_PASSWORD_REQUIRE_ENTRY, the captured policy is re-applied and a local broadcast is
    // sent. Capturing after the defaults would restore the defaults instead.
    private void doResetPassword(final String password) throws PasswordPolicyException {
        PasswordPolicy policySnapshot = getActivePolicy();

        resetToDefaults();
        // Each pause is 100 ms, so one reset waits about 300 ms in total before the broadcast is
        // sent.
        delayExecution();
        getDevicePolicyManager().resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
        delayExecution();
        applyPolicy(policySnapshot);
        delayExecution();
        // The action and category must match the IntentFilter built in
        // registerPasswordPolicyReceiver, or PasswordOrPolicyChangedReceiver never gets the
        // broadcast.
        Intent intent = new Intent("net.quaritor.mobicontrol.password.PASSWORD_OR_POLICY_CHANGED");
        intent.addCategory("net.quaritor.mobicontrol");
        localBroadcastManager.sendBroadcast(intent);
    }

    private static void delayExecution() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void receive(Message internalMessage) throws MessageListenerException {
        registerPasswordPolicyReceiver();
    }

    private void registerPasswordPolicyReceiver() {
        IntentFilter filter = new IntentFilter("net.quaritor.mobicontrol.password.PASSWORD_OR_POLICY_CHANGED");
        filter.addCategory("net.quaritor.mobicontrol");
        // LocalBroadcastManager delivers only inside this app's process, so only the broadcast
        // from doResetPassword reaches this receiver.
        localBroadcastManager.registerReceiver(new PasswordOrPolicyChangedReceiver(), filter);
    }
}
