package net.quaritor.mobicontrol.location;

/**
 * Reports the device's location to a client while started.
 */
public interface LbsProvider {
    boolean isGpsEnabled();

    void start(LbsProviderClient client);

    void stop();
}
