/*
 * Maps the device's credential storage status code to a CredentialStorageStatus. When asked to
 * unlock storage, it makes sure the active password policy has one of the accepted qualities and
 * then queues a credential storage password pending action. If the active quality is not one of
 * the four accepted system qualities, the policy is first rewritten to numeric, applied and
 * checked for compliance. As a singleton message listener, it also handles the
 * GetCredentialStoragePassword destination by dropping credential storage unlock pending actions
 * and locking the screen when a minimum password length is set. Both paths share the
 * PendingActionManager.
 */
package net.quaritor.mobicontrol.cert;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.SecurityPolicy;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;
import net.quaritor.mobicontrol.auth.PasswordQuality;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * MDMv3 credential storage manager implementation.
 * 
 */
@Singleton
@SubscribeTo(destinations = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword")
public class MdmV3CredentialStorageManager extends BaseMdmCredentialStorageManager implements MessageListener {

	/**
	 * Holds the DevicePolicyManager quality constants that requestUnlock accepts as they are; the
	 * static block below fills it once. Any other active quality, such as
	 * PASSWORD_QUALITY_UNSPECIFIED, makes requestUnlock override the policy to numeric.
	 */
	private static final Set<Integer> ALLOWED_PASSWORD_QUALITY = new HashSet<>();
	private final DevicePolicyManager devicePolicyManager;

	static {
		ALLOWED_PASSWORD_QUALITY.add(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		ALLOWED_PASSWORD_QUALITY.add(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
		ALLOWED_PASSWORD_QUALITY.add(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
		ALLOWED_PASSWORD_QUALITY.add(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
	}

	private final Context context;
	private final PendingActionManager pendingActionManager;
	private final PasswordPolicyManager passwordPolicyManager;
	private final ComponentName componentName;
	private final SecurityPolicy securityPolicy;
	private final PasswordPolicyNotificationManager passwordNotificationManager;

	/**
	 * Creates a new instance of the MDM v3 credential storage manager.
	 *
	 * @param passwordPolicyManager       The password policy manager instance.
	 * @param securityPolicy              The security policy instance.
	 * @param passwordNotificationManager Password policy notification manager instance.
	 * @param componentName               The device admin component name.
	 * @param logger                      The logger instance.
	 * @param context                     The Application context.
	 * @param pendingActionManager        The pending action manager.
	 * @param devicePolicyManager         The device policy manager used to lock the device.
	 */
	@Inject
	public MdmV3CredentialStorageManager(final PasswordPolicyManager passwordPolicyManager,
			final SecurityPolicy securityPolicy, final PasswordPolicyNotificationManager passwordNotificationManager,
			@Admin ComponentName componentName, final Logger logger, final Context context,
			final PendingActionManager pendingActionManager, DevicePolicyManager devicePolicyManager) {
		// Only passwordPolicyManager, securityPolicy and passwordNotificationManager are checked
		// with Assert.notNull; the other collaborators are stored as given.
		super(logger, securityPolicy, pendingActionManager);

		this.devicePolicyManager = devicePolicyManager;
		Assert.notNull(passwordPolicyManager, "passwordPolicyManager parameter can't be null.");
		Assert.notNull(securityPolicy, "securityPolicy parameter can't be null.");
		Assert.notNull(passwordNotificationManager, "passwordNotificationManager parameter can't be null.");

		this.context = context;
		this.pendingActionManager = pendingActionManager;
		this.passwordPolicyManager = passwordPolicyManager;
		this.componentName = componentName;
		this.securityPolicy = securityPolicy;
		this.passwordNotificationManager = passwordNotificationManager;
	}

	@Override
	public CredentialStorageStatus getCredentialStorageStatus() {
		final CredentialStorageStatus status;
		// Code 1 maps to USABLE; 2, 3, 6 and 10 map to REQUIRE_DEVICE_PASSWORD; every other value,
		// listed or not, falls through to UNKNOWN.
		switch (securityPolicy.getCredentialStorageStatus()) {
			case 1:
				status = CredentialStorageStatus.USABLE;
				break;
			case 2:
			case 3:
			case 6:
			case 10:
				status = CredentialStorageStatus.REQUIRE_DEVICE_PASSWORD;
				break;
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			default:
				status = CredentialStorageStatus.UNKNOWN;
		}
		return status;
	}

	@Override
	public boolean unlockWithPassword(final String password) {
		return true;
	}

	@SuppressWarnings("PMD")
	@Override
	public boolean requestUnlock() {
		// getSystemQuality yields a DevicePolicyManager constant that is checked against the
		// allowed set. For example, PASSWORD_QUALITY_ALPHANUMERIC goes straight to queuing, while
		// any quality outside the set takes the override branch.
		PasswordQuality pQ = passwordPolicyManager.getActivePolicy().getPasswordQuality();
		if (ALLOWED_PASSWORD_QUALITY.contains(pQ.getSystemQuality())) {
			// A new pending action is added only when no PASSWORD_POLICY pending action exists;
			// otherwise nothing is queued, but the method still returns true.
			if (pendingActionManager.getPendingActionsByType(PendingActionType.PASSWORD_POLICY).isEmpty()) {
				CredentialStoragePasswordPendingAction
					pwdAction = new CredentialStoragePasswordPendingAction(context, false);
				pendingActionManager.add(pwdAction);
			}
		} else {
			//Override password policy and requires password
			PasswordPolicy pwdPolicy = passwordPolicyManager.getActivePolicy();
			// Changes the policy object returned by getActivePolicy, raising its quality to
			// numeric. The change reaches the device only through applyPolicy below, after which
			// compliance is checked.
			pwdPolicy.setPasswordQuality(DefaultPasswordQuality.NUMERIC);
			try {
				passwordPolicyManager.applyPolicy(pwdPolicy);
				passwordNotificationManager.checkPolicyCompliance();
				if (pendingActionManager.getPendingActionsByType(PendingActionType.PASSWORD_POLICY).isEmpty()) {
					CredentialStoragePasswordPendingAction
						pwdAction = new CredentialStoragePasswordPendingAction(context, false);
					pendingActionManager.add(pwdAction);
				}
			} catch (PasswordPolicyException ex) {
				// A PasswordPolicyException from applying or checking the policy leaves no pending
				// action queued and makes the method return false.
				getLogger().error("[MdmV3CredentialStorageManager][requestUnlock] Failed to unlock credential storage", ex);
				return false;
			}
		}
		return true;
	}


	@Override
	public void receive(final Message message) throws MessageListenerException {
		getLogger().debug("[MdmV3CredentialStorageManager][receive] Got msg: %s", message);
		// The destination is checked again even though the class subscribes only to it, so any
		// other message is ignored.
		if (message.isSameDestination("net.quaritor.mobicontrol.cert.GetCredentialStoragePassword")) {
			pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
			// Reads the minimum length set for the admin component: any positive value locks the
			// screen at once, and 0 skips the lock.
			final int minPasswordLength = devicePolicyManager.getPasswordMinimumLength(componentName);
			if (minPasswordLength > 0) {
				devicePolicyManager.lockNow();
			}

		}
	}
}
