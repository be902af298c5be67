package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.feature.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.GenericWiFiManager;
import net.quaritor.mobicontrol.wifi.WiFiSecurity;
import net.quaritor.mobicontrol.wifi.WifiSettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiProfilesFeatureTest {
    private static final String KEY = "DisableWifiProfileChanges";

    @Test
    public void appliedFeatureRemovesUserNetworksAndRestoresManagedOnes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final Injector injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.fromString("WiFi.SSID0"), StorageValue.fromString("Office"));
        settings.setValue(StorageKey.fromString("WiFi.SecurityMode0"), StorageValue.fromInt(WiFiSecurity.WPA.getMode()));
        settings.setValue(StorageKey.fromString("WiFi.Password0"), StorageValue.fromString("secret-key"));
        settings.setValue(StorageKey.forSectionAndKey("DeviceFeature", KEY), StorageValue.fromBoolean(true));
        final WifiSettingsStorage wifiSettings = injector.getInstance(WifiSettingsStorage.class);
        injector.getInstance(GenericWiFiManager.class).addWifiAccessPoint(wifiSettings.get(0));
        final LockedWifiProfiles feature = new LockedWifiProfiles(context, injector);

        feature.handle(Feature.APPLY);
        assertTrue(feature.getFeatureState());

        final WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.addNetwork(cafe);
        wifiManager.removeNetwork(networkId(wifiManager, "\"Office\""));
        feature.onCheckWifiProfilesPolicyConflict(null);

        assertEquals(-1, networkId(wifiManager, "\"Cafe\""));
        assertTrue(networkId(wifiManager, "\"Office\"") >= 0);

        feature.handle(Feature.WIPE);
        assertFalse(feature.getFeatureState());
    }

    private static int networkId(final WifiManager wifiManager, final String ssid) {
        final WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(ssid, wifiManager.getConfiguredNetworks());
        return configuration == null ? -1 : configuration.networkId;
    }

    private static class LockedWifiProfiles extends BaseWifiProfilesFeature {
        LockedWifiProfiles(final Context context, final Injector injector) {
            super(context, new BaseWifiConfigurationHelper(), injector.getInstance(WifiSettingsStorage.class),
                    injector.getInstance(GenericWiFiManager.class), injector.getInstance(SettingsStorage.class), KEY,
                    injector.getInstance(FeatureToaster.class), injector.getInstance(Logger.class));
        }

        @Override
        public String getToastMessage() {
            return "Wi-Fi profiles are managed";
        }

        @Override
        protected void onCheckWifiProfilesPolicyConflict(final WifiInfo wifiInfo) {
            final List<WifiConfiguration> current = new ArrayList<>(getWifiManager().getConfiguredNetworks());
            removeNetworkConfigForPolicy(current, wifiInfo);
            restoreNetworkConfigForPolicy(getSavedWifiConfigurationList(), getWifiManager().getConfiguredNetworks());
        }
    }
}
