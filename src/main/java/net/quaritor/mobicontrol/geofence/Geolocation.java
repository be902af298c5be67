package net.quaritor.mobicontrol.geofence;

/**
 * A point on the earth, in degrees.
 */
public class Geolocation {
    private final double latitude;
    private final double longitude;

    public Geolocation(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
