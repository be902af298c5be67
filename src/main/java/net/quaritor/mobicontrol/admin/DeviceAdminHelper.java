package net.quaritor.mobicontrol.admin;

/**
 * What the agent does when the device admin is enabled, disabled, asked to disable, or sees a
 * password change.
 */
public interface DeviceAdminHelper {
    void handleAdminActivation();

    void handleAdminDeactivation();

    void handleAdminDisableRequested();

    void handleAdminPasswordChanged();
}
