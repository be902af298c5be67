package net.quaritor.mobicontrol.hardware;

/**
 * Describes the device's phone and its cellular connection.
 */
public interface TelephonyInfo {
    String getPhoneNumber();

    PhoneType getPhoneType();

    /**
     * @return the cellular signal strength in percent
     */
    int getSignalStrength();

    boolean isInRoaming();

    String getCarrier();

    long trafficStatsGetMobileRxBytes();

    long trafficStatsGetMobileTxBytes();
}
