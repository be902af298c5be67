package net.quaritor.mobicontrol.hardware;

/**
 * Identifies the device and its hardware to the server.
 */
public interface HardwareInfo {
    String getPlatformName();

    String getProcessorName();

    int getProcessorType();

    /**
     * @return the id the device is known by on the server
     */
    String getAndroidDeviceId();

    String getImei();

    String getNetworkMacAddress();

    /**
     * @return the id of this agent installation
     */
    String getAgentUniqueId();

    String getSerialNumber();
}
