package net.quaritor.mobicontrol.processor;

/**
 * Applies a feature's stored settings to the device, and takes them off it again.
 */
public interface FeatureProcessor {
    void apply() throws FeatureProcessorException;

    void wipe() throws FeatureProcessorException;
}
