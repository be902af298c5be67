/*
 * Keeps Android's global background-data restriction switched on while the feature is on.
 * setFeatureState stores the state, runs one enforcement pass when enabling, then registers or
 * removes three triggers: broadcasts for three actions, a content observer on all Secure and
 * System settings, and a Timer polling every 6 s. Each trigger calls checkPolicyConflict, which
 * re-enables the restriction when it finds it off, but only if mobile data is on and a usage limit
 * exists. The policy manager is fetched asynchronously on the handler thread, so it may be null
 * early. featureState and networkPolicyManager are read from the caller, timer, receiver and
 * observer threads, and only handleBackgroundRestriction is synchronized.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Implementation for exposing disable background data feature.
 */
@Permissions({
		@Permission(id = "android.permission.MANAGE_NETWORK_POLICY", target = INetworkPolicyManager.class),
		@Permission(id = "android.permission.CHANGE_BACKGROUND_DATA_SETTING", target = INetworkPolicyManager.class),
		@Permission(id = "android.permission.READ_NETWORK_USAGE_HISTORY", target = INetworkPolicyManager.class),
		@Permission(id = "android.permission.MODIFY_NETWORK_ACCOUNTING", target = INetworkPolicyManager.class),
		@Permission(id = "android.permission.READ_PHONE_STATE", target = TelephonyManager.class) })
public class Enterprise40DisableBackgroundDataFeature extends BooleanBaseFeature {

	private static final String DISABLE_BACKGROUND_DATA = "DisableBackgroundData";
	private static final String		TAG						= Enterprise40DisableBackgroundDataFeature.class.getSimpleName();
	private static final String		ACTION_ALLOW_BACKGROUND	= "com.android.server.action.ACTION_ALLOW_BACKGROUND";
	// Milliseconds, as Timer.schedule expects: the first poll runs 2 s after listeners are added,
	// then every 6 s.
	private static final int	POLICY_CHECK_POLL_PERIOD	= 6000;
	private static final int	POLICY_CHECK_POLL_DELAY		= 2000;

	private final ConnectivityManager connectivityManager;
	private final TelephonyManager telephonyManager;

	private final Context context;
	private final FeatureToaster toaster;

	// Held only in memory; it starts false and is set only by setFeatureState.
	private boolean featureState;
	// Assigned later by the runnable posted in the constructor, so it stays null until the handler
	// runs that runnable.
	private INetworkPolicyManager networkPolicyManager;

	// Created anew in addListeners and cancelled in removeListeners; a cancelled Timer cannot be
	// rescheduled, hence the fresh instance.
	private Timer backGroundCheckPollTimer;

	// Stops setFeatureState calls that repeat the same value from registering receivers twice or
	// unregistering ones never registered.
	private boolean listenersRegistered;
	private PreferenceObserver preferenceObserver;
	// Re-checks the policy with full logging (argument false) for the three actions registered in
	// addListeners.
	private final BroadcastReceiver backgroundDataReceiver = new BroadcastReceiverWrapper() {
		@Override
		public void onProcess(final Context context, final Intent intent) {
			if (intent.getAction().equals(ACTION_ALLOW_BACKGROUND) || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
				getLogger().debug("[%s][onReceive] Intent=%s", TAG, intent);
				checkPolicyConflict(false);
			}
		}
	};

	/**
	 * Default constructor.
	 * @param context Context.
	 * @param featureSetting Feature Setting.
	 * @param toaster Feature Toaster.
	 * @param guiHandler handler.
	 * @param logger Logger.
	 */
	@Inject
	public Enterprise40DisableBackgroundDataFeature(final Context context, final SettingsStorage featureSetting,
			final FeatureToaster toaster, final Handler guiHandler, final Logger logger) {
		super(featureSetting, DISABLE_BACKGROUND_DATA, false, logger);

		Assert.notNull(toaster, "toaster parameter can't be null.");
		Assert.notNull(guiHandler, "guiHandler parameter can't be null.");

		this.context = context;
		this.toaster = toaster;

		// getSystemService returns null when a service is absent; setFeatureState rejects a null
		// telephony manager, and handleBackgroundRestriction asserts on a null connectivity
		// manager.
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// the network policy service is looked up on the handler's thread;
		// the policy checks themselves run on the timer thread
		guiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Until this runs, networkPolicyManager is null, so setFeatureState(true) throws
				// and checkPolicyConflict skips its work.
				networkPolicyManager = INetworkPolicyManager.Stub.asInterface(ServiceManager.getService(Context.NETWORK_POLICY_SERVICE));
			}
		});
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected BroadcastReceiver getBroadcastReceiver() {
		return backgroundDataReceiver;
	}

	@Override
	public boolean getFeatureState() {
		return this.featureState;
	}

	@Override
	protected void setFeatureState(final boolean newState) throws FeatureException {
		// && binds tighter than ||, so a missing telephony manager rejects both enabling and
		// disabling, while a missing policy manager rejects only enabling.
		if (newState && this.networkPolicyManager == null || this.telephonyManager == null) {
			getLogger().error("[%s][DFC] Restrict mobile data usage not supported on device.", TAG);
			throw new FeatureException(new DeviceFeaturePolicyException("Mobile data usage not supported on device"));
		}

		// The state is stored before enforcement, so if handleBackgroundRestriction throws, the
		// finally block still sees true and registers listeners that keep retrying through the
		// poll timer.
		this.featureState = newState;
		try {
			if (newState) {
				// false asks for full debug logging on this explicit pass; any FeatureException
				// propagates to the caller once the finally block has run.
				handleBackgroundRestriction(false);
			}
		} finally {
			if (getFeatureState()) {
				addListeners();
			} else {
				removeListeners();
			}
		}
	}

	private void removeListeners() {
		if (listenersRegistered) {
			context.unregisterReceiver(this.backgroundDataReceiver);
			context.getContentResolver().unregisterContentObserver(this.preferenceObserver);
			if (backGroundCheckPollTimer != null) {
				backGroundCheckPollTimer.cancel();
				backGroundCheckPollTimer = null;
			}

			getLogger().info("[%s][DFC] **** Removed registered listeners ..", TAG);
			listenersRegistered = false;
		}
	}

	private void addListeners() {
		if (!listenersRegistered) {
			// register for these events:
			// ACTION_ALLOW_BACKGROUND, CONNECTIVITY_ACTION AND BACKGROUND_DATA_SETTING_CHANGED
			// and do a check on each receiving each of these events
			// listening on backgroundDataReceiver for the same ..
			context.registerReceiver(this.backgroundDataReceiver, new IntentFilter(ACTION_ALLOW_BACKGROUND));
			// All three actions share one receiver, so the single unregisterReceiver call in
			// removeListeners removes every registration.
			context.registerReceiver(this.backgroundDataReceiver,
					new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
			context.registerReceiver(this.backgroundDataReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// A new observer is made for each registration, and removeListeners unregisters this
			// same instance.
			preferenceObserver = new PreferenceObserver();
			ContentResolver contentResolver = context.getContentResolver();
			// notifyForDescendants is true, so a change to any Secure or System setting triggers a
			// check.
			contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, preferenceObserver);
			contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, preferenceObserver);
			// we need to cancel any previously run polling timers
			if (backGroundCheckPollTimer != null) {
				backGroundCheckPollTimer.cancel();
			}
			backGroundCheckPollTimer = new Timer();
			// Runs on the Timer's own thread with logging suppressed (true), since it fires every
			// 6 s.
			backGroundCheckPollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkPolicyConflict(true);
				}
			}, POLICY_CHECK_POLL_DELAY, POLICY_CHECK_POLL_PERIOD);

			getLogger().info("[%s][DFC] **** Registered listeners ..", TAG);
			listenersRegistered = true;
		}
	}

	@Override
	public String getName() {
		return DISABLE_BACKGROUND_DATA;
	}

	@Override
	public String getToastMessage() {
		return getContext().getString(R.string.str_toast_disable_background_data);
	}

	// Turns the background restriction on, after showing the toast, only when mobile data is
	// enabled and a usage limit exists. Otherwise it only logs why, unless ignoreCheckPrint is
	// true. Example: data on, limit set and restrictBackground false leads to the toast plus
	// setRestrictBackground(true); if restrictBackground is already true, nothing happens. It is
	// synchronized so overlapping timer, receiver and observer calls run one at a time, and a
	// RemoteException is rethrown as a FeatureException.
	private synchronized void handleBackgroundRestriction(final boolean ignoreCheckPrint) throws FeatureException {
		Assert.notNull(this.connectivityManager, "connectivityManager parameter can't be null.");

		if (!ignoreCheckPrint) {
			// The log arguments query data state and limits once, and the condition below queries
			// them again.
			getLogger().debug("[%s][DFC][handleBackgroundRestriction] dataEnabled=%s, isMobileUsageLimitSetup=%s", TAG,
					this.connectivityManager.getMobileDataEnabled(), isMobileUsageLimitSetup());
		}
		if (this.connectivityManager.getMobileDataEnabled() && isMobileUsageLimitSetup()) {
			try {
				getLogger().debug("[%s][DFC] restrictBackground=%s", TAG, this.networkPolicyManager.getRestrictBackground());
				if (!this.networkPolicyManager.getRestrictBackground()) {
					this.toaster.showRestrictionMessage(getToastMessage());
					getLogger().warn("[%s][DFC] Policy conflict detected, enforcing server policy ..", TAG);
					this.networkPolicyManager.setRestrictBackground(true);
				}
			} catch (RemoteException e) {
				getLogger().error("[%s][DFC] Failed restricting background data, err=%s", TAG, e);
				throw new FeatureException(e);
			}
		} else {
			if (!ignoreCheckPrint) {
				getLogger().warn(
						"[%s][DFC] --> Restricting mobile background usage possible only when both mobile data and limits are enabled!",
						TAG);
			}
		}
	}

	// Two-stage check. It first looks for the policy whose template equals the all-mobile template
	// for the SIM subscriber id. If there is no subscriber id, the lookup throws, or that policy
	// has no limit, it falls back to scanning every policy.
	private boolean isMobileUsageLimitSetup() {
		boolean isLimitSetup = false;

		String subscriberId = telephonyManager.getSubscriberId();
		if (!TextUtils.isEmpty(subscriberId)) {
			try {
				isLimitSetup = hasLimitedPolicy(NetworkTemplate.buildTemplateMobileAll(subscriberId));
			} catch (RemoteException e) {
				getLogger().error("[%s][DFC] Failed[1] checking limited policy, err=%s", TAG, e);
			}
		}

		if (!isLimitSetup) {
			isLimitSetup = checkLimitBytesForMobileData();
		}

		return isLimitSetup;
	}

	// Returns true for the first policy whose template match rule lies in 1 to 3 and whose
	// limitBytes is not -1. A null array, a RemoteException or no match gives false.
	private boolean checkLimitBytesForMobileData() {
		try {
			NetworkPolicy[] networkPolicies = this.networkPolicyManager.getNetworkPolicies(getContext().getPackageName());
			if (networkPolicies != null) {
				for (NetworkPolicy networkPolicy : networkPolicies) {
					if (networkPolicy.template.getMatchRule() > 0 && networkPolicy.template.getMatchRule() <= 3
							&& networkPolicy.limitBytes != -1) {
						return true;
					}
				}
			}
		} catch (RemoteException e) {
			getLogger().error("[%s][DFC] Failed[2] checking limited policy, err=%s", TAG, e);
		}

		return false;
	}

	// Shared entry point for every trigger. It does nothing while the feature is off or the policy
	// manager is unset, and calls the synchronized handler only when background data is not
	// already restricted. All exceptions are logged and swallowed, so none escapes into the Timer
	// thread, where an uncaught one would end all later polls.
	private void checkPolicyConflict(final boolean ignoreRequirementsPrint) {
		if (getFeatureState() && this.networkPolicyManager != null) {
			try {
				if (!this.networkPolicyManager.getRestrictBackground()) {
					handleBackgroundRestriction(ignoreRequirementsPrint);
				}
			} catch (Exception e) {
				getLogger().error("[%s][checkPolicyConflict] Error encountered, err=%s", TAG, e);
			}
		}
	}

	// A limitBytes of -1 is treated as no limit, e.g. a policy with 500000000 counts and one with
	// -1 does not.
	private boolean hasLimitedPolicy(final NetworkTemplate template) throws RemoteException {
		final NetworkPolicy policy = getPolicy(template);
		return policy != null && policy.limitBytes != -1;
	}

	// Linear search by template equality over the policies returned for this package; a null or
	// empty array, or no match, gives null.
	private NetworkPolicy getPolicy(final NetworkTemplate template) throws RemoteException {
		final NetworkPolicy networkPolicies[] = this.networkPolicyManager.getNetworkPolicies(getContext().getPackageName());
		if (networkPolicies != null && networkPolicies.length > 0) {
			for (final NetworkPolicy policy : networkPolicies) {
				if (policy.template.equals(template)) {
					return policy;
				}
			}
		}

		return null;
	}

	// The null handler means onChange is delivered on a binder thread rather than through a
	// Looper.
	private class PreferenceObserver extends ContentObserver {

		protected PreferenceObserver() {
			super(null);
		}

		@Override
		public void onChange(final boolean selfChange) {
			// Notifications flagged as selfChange are skipped; all others run a full-logging check
			// once the policy manager is set.
			if (!selfChange) {
				if (networkPolicyManager != null) {
					checkPolicyConflict(false);
				}
			}
		}
	}

}
