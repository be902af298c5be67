package net.quaritor.mobicontrol.location;

import android.location.Location;
import android.location.LocationListener;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Hands the fixes and the enabled state of one location provider to the client.
 */
public class LocationBasedListener implements LocationListener {
    private final Logger logger;
    private volatile LbsProviderClient client;
    private volatile boolean providerEnabled;

    public LocationBasedListener(final boolean providerEnabled, final LbsProviderClient client, final Logger logger) {
        this.providerEnabled = providerEnabled;
        this.client = client;
        this.logger = logger;
    }

    public void setClient(final LbsProviderClient client, final boolean providerEnabled) {
        this.client = client;
        this.providerEnabled = providerEnabled;
    }

    @Override
    public void onLocationChanged(final Location location) {
        final LbsProviderClient current = client;
        if (current != null && providerEnabled) {
            current.onLocationChanged(location);
        } else {
            logger.debug("[LocationBasedListener][onLocationChanged] fix from %s not passed on", location.getProvider());
        }
    }

    @Override
    public void onProviderEnabled(final String provider) {
        changeProviderState(provider, true);
    }

    @Override
    public void onProviderDisabled(final String provider) {
        changeProviderState(provider, false);
    }

    private void changeProviderState(final String provider, final boolean enabled) {
        logger.debug("[LocationBasedListener][changeProviderState] %s enabled=%s", provider, enabled);
        providerEnabled = enabled;
        final LbsProviderClient current = client;
        if (current != null) {
            current.onProviderStateChanged(enabled);
        }
    }
}
