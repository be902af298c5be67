package net.quaritor.mobicontrol.geofence;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Geofencing. Nothing in the agent injects a geofencing type yet ({@link Geolocation} is a value
 * kept in the settings), so it binds nothing.
 */
@Id("geofence")
public class GeofenceModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
