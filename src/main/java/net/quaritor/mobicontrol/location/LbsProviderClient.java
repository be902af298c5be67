package net.quaritor.mobicontrol.location;

import android.location.Location;

/**
 * Receives the location fixes of an {@link LbsProvider} and the state of their provider.
 */
public interface LbsProviderClient {
    void onLocationChanged(Location location);

    void onProviderStateChanged(boolean enabled);
}
