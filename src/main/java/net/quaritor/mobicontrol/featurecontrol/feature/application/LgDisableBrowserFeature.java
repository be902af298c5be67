/*
 * Turns the browser restriction on LG devices on and off through LGMDMManager. A feature state of
 * true blocks the browser. While the feature is on, a local broadcast receiver listens for pause
 * and resume intents, which let the browser run for a while and then block it again. When the
 * feature is turned off, that receiver is unregistered. The state is held only in the featureState
 * field and is never read back from the device.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import java.util.AbstractMap;
import java.util.Map;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

@Singleton
public class LgDisableBrowserFeature extends BooleanBaseFeature {

	/**
	 * The key "DisableBrowser" is passed to the base class as the settings storage key. The value
	 * is the display name that getName returns.
	 */
	private static final Map.Entry<String, String> FEATURE = new AbstractMap.SimpleEntry<String, String>("DisableBrowser", "{Disable Policy - Browser}");

	@Deprecated
	private static final String INTENT_BROWSER_FEATURE_PAUSE = "net.quaritor.mobicontrol.feature.browser.pause";
	@Deprecated
	private static final String INTENT_BROWSER_FEATURE_RESUME = "net.quaritor.mobicontrol.feature.browser.resume";

	private final LGMDMManager lgMdmManager;
	private final ComponentName deviceAdmin;
	private final LocalBroadcastManager localBroadcastManager;

	/**
	 * Set only by setFeatureState, and read by the receiver to decide whether pause and resume
	 * intents are acted on.
	 */
	private boolean featureState;

	/**
	 * Does nothing while the feature is off. A pause intent allows the browser again and a resume
	 * intent blocks it again, but neither changes featureState, so the feature still reports
	 * itself as on.
	 */
	private final BroadcastReceiver customFeatureReceiver = new BroadcastReceiverWrapper() {
		@Override
		public void onProcess(final Context context, final Intent intent) {
			if (getFeatureState()) {
				if (intent.getAction().equals(INTENT_BROWSER_FEATURE_PAUSE)) {
					lgMdmManager.setAllowBrowser(deviceAdmin, true);
				} else if (intent.getAction().equals(INTENT_BROWSER_FEATURE_RESUME)) {
					lgMdmManager.setAllowBrowser(deviceAdmin, false);
				}
			}
		}
	};

	/**
	 * Initializing new instance of the class.
	 *
	 * @param lgMdmManager    - LGMDMManager.
	 * @param deviceAdmin     - ComponentName.
	 * @param settingsStorage - Setting storage.
	 */
	@Inject
	public LgDisableBrowserFeature(final LGMDMManager lgMdmManager,
								   @Admin final ComponentName deviceAdmin,
								   final SettingsStorage settingsStorage,
								   final Logger logger,
								   final LocalBroadcastManager localBroadcastManager) {
		// FEATURE.getKey() ties this feature's persisted value to the "DisableBrowser" storage
		// entry.
		super(settingsStorage, FEATURE.getKey(), logger);
		Assert.notNull(lgMdmManager, "lgMdmManager parameter can't be null.");
		Assert.notNull(deviceAdmin, "deviceAdmin parameter can't be null.");

		this.lgMdmManager = lgMdmManager;
		this.deviceAdmin = deviceAdmin;
		this.localBroadcastManager = localBroadcastManager;
	}

	@Override
	public boolean getFeatureState() {
		return featureState;
	}

	@Override
	public void setFeatureState(final boolean expectedState) {
		// The MDM call takes an allow flag, so the requested restriction is inverted:
		// expectedState true passes false and blocks the browser.
		lgMdmManager.setAllowBrowser(deviceAdmin, !expectedState);
		// Must be assigned before the check below, because getFeatureState reads this field to
		// choose between registering and unregistering.
		featureState = expectedState;
		if (getFeatureState()) {
			// The same receiver is registered twice, once for each action, so it receives both
			// pause and resume intents.
			localBroadcastManager.registerReceiver(customFeatureReceiver, new IntentFilter(INTENT_BROWSER_FEATURE_PAUSE));
			localBroadcastManager.registerReceiver(customFeatureReceiver, new IntentFilter(INTENT_BROWSER_FEATURE_RESUME));
		} else {
			// One unregister call removes the receiver for both actions registered above.
			localBroadcastManager.unregisterReceiver(customFeatureReceiver);
		}

	}

	@Override
	public String getName() {
		return FEATURE.getValue();
	}

}
