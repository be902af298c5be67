package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * The agent's view of Samsung's enterprise device manager: the policies it hands out.
 */
public interface EnterpriseDeviceManager {
    ApplicationPolicy getApplicationPolicy();
}
