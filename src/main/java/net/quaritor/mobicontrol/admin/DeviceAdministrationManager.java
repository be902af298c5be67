package net.quaritor.mobicontrol.admin;

/**
 * Tells whether the agent's device admin is active and removes it.
 */
public interface DeviceAdministrationManager {
    boolean isAdminActive();

    void disableAdmin();

    boolean isDeviceRooted();
}
