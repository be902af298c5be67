package net.quaritor.mobicontrol.admin;

/**
 * Activates the agent's device admin without asking the user, through the vendor's MDM API.
 */
public interface MdmDeviceAdministrationManager {
    void enableAdmin();
}
