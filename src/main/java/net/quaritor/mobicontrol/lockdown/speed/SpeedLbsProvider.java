/*
 * Supplies GPS location updates to a single LocationBasedListener, which it builds once in the
 * constructor from the base class client and logger. The base class drives the lifecycle through
 * startInternal and stopInternal. Starting picks the real or mock GPS provider and registers the
 * listener with a fixed distance threshold. If no provider is found, only an error is logged.
 * Stopping removes that same listener from the location manager.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import android.content.Context;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.location.BaseLbsProvider;
import net.quaritor.mobicontrol.location.LbsHandler;
import net.quaritor.mobicontrol.location.LocationBasedListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * A location provider that listens to GPS updates, real or mocked, with a fixed minimum
 * distance between updates and passes them on to a location based listener.
 */
public class SpeedLbsProvider extends BaseLbsProvider {

    /**
     * Distance threshold in meters handed to registerForLocationUpdates.
     */
    private static final int DISTANCE_IN_METERS = 5;

    private LocationBasedListener gpsLocationListener;

    @Inject
    public SpeedLbsProvider(Context context, Logger logger, @LbsHandler Handler handler, SettingsStorage mSettingsStorage) {
        super(context, handler, logger, mSettingsStorage);
        // One listener instance is shared by start and stop, so removeUpdates detaches exactly
        // what was registered.
        gpsLocationListener = new LocationBasedListener(false, getClient(), logger);
    }

    @Override
    protected void stopInternal() {
        if (gpsLocationListener != null) {
            getLocationManager().removeUpdates(gpsLocationListener);
        }
    }

    @Override
    protected void startInternal() {
        // A null result means neither a real nor a mock GPS provider is available, and no updates
        // are registered.
        LocationProvider gpsProv = getRealOrMockGpsProvider();
        if (gpsProv == null) {
            logger.error("[SpeedLbsProvider][startInternal] could not find Mock Gps provider");
        } else {
            // 0L and DISTANCE_IN_METERS (5) are passed together, so a 5 m move, not elapsed time,
            // gates how often the listener hears from GPS.
            registerForLocationUpdates(gpsProv, 0L, DISTANCE_IN_METERS, gpsLocationListener);
        }
    }
}
