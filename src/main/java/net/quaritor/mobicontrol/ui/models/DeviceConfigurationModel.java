/*
 * Declares the device, agent and enrollment values a caller can read, with switchEnrollmentStatus
 * as the only state change; BaseDeviceDetailsModel implements it and fills each value from its
 * collaborators.
 */
package net.quaritor.mobicontrol.ui.models;

/**
 * Device configuration model description.
 */

public interface DeviceConfigurationModel {

    String getIpAddress();

    String getDeviceName();

    String getManufacturer();

    String getModel();

    String getOsVersion();

    boolean isEnrolled();

    boolean isAdminActive();

    boolean isUnenrollBlocked();

    String getMdmVersion();

    String getRcVersion();

    long getInternalStorageTotal();

    long getInternalStorageFree();

    void switchEnrollmentStatus(boolean newStatus);

    String getAgentVersion();
}
