package net.quaritor.mobicontrol.feature;

/**
 * A device feature that the server switches through the DeviceFeature section of the settings.
 * {@link #handle(String)} takes {@link #APPLY} to bring the device to the stored setting, or
 * {@link #WIPE} to lift the restriction again.
 */
public interface Feature {
    String APPLY = "apply";
    String WIPE = "wipe";

    String getName();

    void handle(String action) throws FeatureException;
}
