/*
 * Base for location providers that choose between the device GPS provider, a mock GPS provider and
 * the network provider from stored settings. start records the client, and start and stop each
 * post the subclass's startInternal or stopInternal to the injected Handler, so that work runs on
 * that handler's thread in posting order. Subclasses use the protected helpers to pick a GPS
 * provider, read which providers the user selected, and register listeners that are handed the
 * current client.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseLbsProvider implements LbsProvider {
    protected static final String LOCATION_PROVIDER_SECTION = "LocationProvider";
    protected static final String GPS_MOCK_PROVIDER = "GpsMockProvider";
    /**
     * Stored selection: 0 or absent means both GPS and network, 1 means GPS only, 2 means network
     * only.
     */
    private static final StorageKey SELECTING_PROVIDER = StorageKey.forSectionAndKey(LOCATION_PROVIDER_SECTION, "provider");

    /**
     * Key in the "Comm" section; any nonzero integer switches GPS lookups to the mock provider.
     */
    private static final String MOCK_GPS = "mockgps";

    private static final int GPS_AND_NETWORK = 0;
    private static final int GPS_LOCATION_PROVIDER = 1;
    private static final int NETWORK_LOCATION_PROVIDER = 2;

    protected final Context context;
    protected final Logger logger;
    protected final SettingsStorage settingsStorage;
    private final LocationManager locationManager;
    private final Handler handler;
    /**
     * Null until start is called; subclasses read it back through getClient when they register
     * listeners.
     */
    private LbsProviderClient client;

    protected BaseLbsProvider(Context context, Handler handler, Logger logger, SettingsStorage settingsStorage) {
        // Only context and logger are checked; a null handler or settingsStorage fails later, on
        // start or stop or on the first settings read.
        Assert.notNull(context, "'context' parameter could not be null");
        Assert.notNull(logger, "'logger' parameter could not be null");

        this.context = context;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.handler = handler;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public boolean isGpsEnabled() {
        // False when the device reports no GPS provider at all; otherwise this is that provider's
        // current enabled state.
        final LocationProvider lp = getRealGpsProvider();
        return lp != null && locationManager.isProviderEnabled(lp.getName());
    }

    public LbsProviderClient getClient() {
        return client;
    }

    @Override
    public void start(final LbsProviderClient client) {
        Assert.notNull(client, "client parameter can't be null.");

        // Stored on the caller's thread before the post, so startInternal already sees it when it
        // runs on the handler.
        this.client = client;

        handler.post(new Runnable() {
            @Override
            public void run() {
                startInternal();
            }
        });
    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopInternal();
            }
        });
    }

    /*
     * This method returns mock Gps provider or real based on settings
     */
    protected LocationProvider getRealOrMockGpsProvider() {
        // Returns null in three cases: the mock is requested but not registered, GPS is wanted but
        // the device lacks the GPS feature, or the provider cannot be found. A found mock is also
        // dropped to null if the device has no GPS feature. A disabled GPS only logs a warning and
        // the provider is still returned; that enabled check always looks at the real GPS
        // provider, even in mock mode.
        LocationProvider lp = null;
        if (useMock()) {
            lp = getMockGpsProvider();
        } else {
            final boolean isGpsSupportedOnDevice = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            if (isGpsSupportedOnDevice) {
                lp = getRealGpsProvider();
            } else {
                logger.error("[DefaultLbsProvider][startInternal] gps is not supported");
            }
        }

        if (lp == null) {
            logger.error("[%s][getRealOrMockGpsProvider] Gps provider was not found", getClass().getName());
            lp = null;
        } else {
            final boolean isGpsSupportedOnDevice = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            if (!isGpsSupportedOnDevice) {
                logger.error("[%s][getRealOrMockGpsProvider] Gps provider is not supported on this device!", getClass().getName());
                lp = null;
            } else {
                final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGpsEnabled) {
                    logger.warn("[%s][getRealOrMockGpsProvider] Gps provider is not enabled. Please enable gps in order to work with this feature", getClass().getName());
                }
            }
        }

        return lp;
    }

    /*
     * This method returns real Gps provider 
     */
    private LocationProvider getRealGpsProvider() {
        // Null when the device has no provider of this name.
        return locationManager.getProvider(LocationManager.GPS_PROVIDER);
    }

    /*
     * This method returns Mock Gps provider 
     */
    protected LocationProvider getMockGpsProvider() {
        // Looked up by the name "GpsMockProvider"; null when no provider with that name is
        // registered.
        LocationProvider lp = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getProvider(GPS_MOCK_PROVIDER);
        if (lp == null) {
            logger.error("MockGps provider was not found");
            lp = null;
        }
        return lp;
    }

    protected boolean useMock() {
        // A missing value reads as 0, so the real provider is the default.
        return settingsStorage.getValue(StorageKey.forSectionAndKey("Comm", MOCK_GPS)).getInteger().or(0) != 0;
    }

    protected void registerForLocationUpdates(LocationProvider lp, long minPeriodForContinuousUpdates, float minDistanceForContinuousGpsUpdates, LocationBasedListener locationBasedListener) {
        // Before updates start, the listener gets the client and whether lp is enabled right now.
        // lp must not be null because its name is read first.
        locationBasedListener.setClient(getClient(), locationManager.isProviderEnabled(lp.getName()));
        locationManager.requestLocationUpdates(lp.getName(), minPeriodForContinuousUpdates, minDistanceForContinuousGpsUpdates, locationBasedListener);
    }

    /**
     * It just tells if gps location provider is user selected
     */
    protected boolean isGpsLocationProviderSelected() {
        final int provider = this.settingsStorage.getValue(SELECTING_PROVIDER).getInteger().or(GPS_AND_NETWORK);
        // Out-of-range values fall back to both providers. For example, a stored 5 or 0 makes both
        // this method and isNetworkProviderSelected return true, while a stored 2 makes this one
        // false.
        return provider == GPS_LOCATION_PROVIDER || provider == GPS_AND_NETWORK || userValueIsNotCorrect(provider);
    }

    /**
     * It just tells if network provider is user selected
     */
    protected boolean isNetworkProviderSelected() {
        final int provider = this.settingsStorage.getValue(SELECTING_PROVIDER).getInteger().or(GPS_AND_NETWORK);
        return provider == NETWORK_LOCATION_PROVIDER || provider == GPS_AND_NETWORK || userValueIsNotCorrect(provider);
    }

    private boolean userValueIsNotCorrect(int provider) {
        return provider < GPS_AND_NETWORK || provider > NETWORK_LOCATION_PROVIDER;
    }

    /**
     * Runs on the handler thread, posted by start; stopInternal is posted by stop, and both run in
     * the order posted.
     */
    protected abstract void startInternal();

    protected abstract void stopInternal();
}
