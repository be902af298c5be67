package net.quaritor.mobicontrol.appcontrol;

/**
 * Stops running applications through the device's management API.
 */
public interface MdmApplicationControlManager {
    boolean stopApplication(String packageName) throws ActivityManagerException;
}
