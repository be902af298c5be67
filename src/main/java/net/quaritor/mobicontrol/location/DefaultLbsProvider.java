/*
 * Registers separate GPS and network listeners with LocationManager according to the user's
 * provider selection. startInternal runs on the base class's handler: it first removes both
 * listeners, then registers GPS (real or mock, per settings) and network updates, each only if
 * selected, supported and found. stopInternal removes both listeners. Each listener is reused
 * across restarts and given the current client at registration.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DefaultLbsProvider extends BaseLbsProvider {
    /**
     * Minimum milliseconds between updates, passed to requestLocationUpdates: at most one network
     * update per second, and GPS updates no closer than 250 ms apart.
     */
    private static final long MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES = 250;
    private static final long MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES = 1000;

    /**
     * Initialised after the super constructor has run, so the inherited context is already set;
     * stopInternal removes listeners from this instance.
     */
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    /**
     * getClient() is still null here because start has not run yet; registerForLocationUpdates
     * passes the real client when updates are requested.
     */
    private final LocationBasedListener gpsLocationListener = new LocationBasedListener(false, getClient(), logger);
    private final LocationBasedListener networkLocationListener = new LocationBasedListener(false, getClient(), logger);

    @Inject
    public DefaultLbsProvider(Context context, Logger logger, @LbsHandler Handler handler, SettingsStorage settingsStorage) {
        super(context, handler, logger, settingsStorage);
    }

    @Override
    protected void stopInternal() {
        if (gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener);
        }

        if (networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener);
        }
    }

    @Override
    protected void startInternal() {
        LocationProvider lp;
        LocationManager locationManager = getLocationManager();
        final boolean gpsIsSelected = isGpsLocationProviderSelected();
        final boolean networkIsSelected = isNetworkProviderSelected();

        // Removing both listeners first keeps a repeated start from leaving a listener registered
        // twice, or registered for a provider that is no longer selected.
        stopInternal();

        //Settings decide between the real and the mock gps provider
        lp = getRealOrMockGpsProvider();

        // A null lp is only logged; the network branch still runs.
        if (gpsIsSelected) {
            logger.debug("[DefaultLbsProvider][startInternal]  GPS is selected by user");
            if (lp == null) {
                logger.error("[DefaultLbsProvider][startInternal] could not create GPS or MockGps provider");
            } else {
                // A minimum distance of 0 means updates are not filtered by movement.
                registerForLocationUpdates(lp, MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES, 0, gpsLocationListener);
            }
        } else {
            logger.debug("[DefaultLbsProvider][startInternal]  GPS is not selected by user");
        }

        if (networkIsSelected) {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is selected by user");

            // Network is gated on the general location feature, not the GPS one; lp is reused to
            // hold the network provider.
            final boolean isLocationUpdateSupportedOnDevice = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
            if (isLocationUpdateSupportedOnDevice) {
                lp = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                if (lp != null) {
                    registerForLocationUpdates(lp, MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES, 0, networkLocationListener);
                } else {
                    logger.error("[DefaultLbsProvider][startInternal] could not create Network provider");
                }
            } else {
                logger.error("[DefaultLbsProvider][startInternal] Network is not supported");
            }
        } else {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is not selected by user");
        }
    }
}
