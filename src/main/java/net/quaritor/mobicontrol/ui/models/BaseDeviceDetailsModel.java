/*
 * Collects device and agent details for display and carries out the switch to the unenrolled
 * state. Read-only values come straight from collaborators (network and memory info, OS version
 * helpers, settings storage, connection settings and the agent configuration manager), and an
 * empty string or null is returned when a value is absent. The one path that changes state is
 * switchEnrollmentStatus(false). It notifies the service over the message bus, asks features to
 * roll back, partially resets the agent configuration and empties the content library table.
 */
package net.quaritor.mobicontrol.ui.models;

import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.comm.Constants;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.hardware.NetworkInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.command.DisableUnenrollCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.OsVersion;

public class BaseDeviceDetailsModel implements DeviceConfigurationModel {

    /**
     * Key-value settings read by getDeviceName and isUnenrollBlocked.
     */
    private final SettingsStorage storage;
    private final NetworkInfo networkInfo;
    private final Logger logger;
    private final MemoryInfo memoryInfo;
    private final ConnectionSettings connectionSettings;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final AgentManager agentManager;
    private final MessageBus messageBus;
    private final ContentLibraryStorage contentLibraryStorage;
    /**
     * Supplies the active MDM and remote-control API descriptions used for the version strings.
     */
    private final AgentConfigurationManager agentSupportedApiManager;
    private final AdminModeDirector adminModeDirector;

    @Inject
    public BaseDeviceDetailsModel(SettingsStorage storage,
                                  NetworkInfo networkInfo,
                                  MemoryInfo memoryInfo,
                                  ConnectionSettings connectionSettings,
                                  DeviceAdministrationManager deviceAdministrationManager,
                                  AgentManager agentManager,
                                  MessageBus messageBus,
                                  Logger logger,
                                  ContentLibraryStorage contentLibraryStorage,
                                  AgentConfigurationManager agentSupportedApiManager,
                                  AdminModeDirector adminModeDirector) {


        this.storage = storage;
        this.networkInfo = networkInfo;
        this.logger = logger;
        this.memoryInfo = memoryInfo;
        this.connectionSettings = connectionSettings;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.agentManager = agentManager;
        this.messageBus = messageBus;
        this.contentLibraryStorage = contentLibraryStorage;
        this.agentSupportedApiManager = agentSupportedApiManager;
        this.adminModeDirector = adminModeDirector;
    }


    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String getIpAddress() {
        return networkInfo.getIpAddress(0);
    }

    @Override
    public String getManufacturer() {
        return OsVersion.getManufacturerName();
    }

    public String getModel() {
        return OsVersion.getModel();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        // Reads the stored full device name and returns null, not an empty string, when nothing is
        // stored.
        return storage
                .getValue(Constants.FULL_DEVICE_NAME)
                .getString()
                .orNull();
    }

    public long getInternalStorageTotal() {
        return memoryInfo.getInternalStorageTotal();
    }

    public long getInternalStorageFree() {
        return memoryInfo.getInternalStorageFree();
    }

    @Override
    public boolean isEnrolled() {
        return connectionSettings.isEnrolled();
    }

    @Override
    public boolean isUnenrollBlocked() {
        // True only when admin mode is configured, the device is not in admin mode right now, and
        // the stored unenroll-blocked flag is true; a missing flag counts as false, and otherwise
        // the result is false whatever the flag says.
        return adminModeDirector.isAdminModeConfigured() && !adminModeDirector.isAdminMode() ? storage.getValue(DisableUnenrollCommand.IS_UNENROLL_BLOCKED).getBoolean().or(false) : false;
    }

    @Override
    public boolean isAdminActive() {
        return deviceAdministrationManager.isAdminActive();
    }

    public void switchEnrollmentStatus(boolean isEnrolled) {
        logger.debug("[DeviceDetailsMode] Switching to the %s mode..", isEnrolled ? "Enrolled" : "Not Enrolled");
        // Passing true only writes the two log lines; all the work is for the switch to not
        // enrolled.
        if (!isEnrolled) {

            // Steps run in order: device info is sent before the silent disconnect, followed by
            // the rollback message, the partial reset and the wipe of the content table. An
            // exception at any step is logged and swallowed, the steps after it are skipped, and
            // the caller gets no sign of a partial switch.
            try {
                logger.debug("[DeviceDetailsModel] Disabling the Device Admin..");

                messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
                messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());

                logger.debug("[DeviceDetailsModel] Sending rollback message..");
                messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));

                logger.debug("[DeviceDetailsModel] Resetting the configuration..");
                agentManager.partialResetConfiguration();

                contentLibraryStorage.cleanTable();
            } catch (Exception e) {
                logger.error("[DeviceDetailsModel] Failed to switch the Enrollment mode", e);
            }
        }
        logger.debug("[DeviceDetailsMode] Completed switching to the %s mode..", isEnrolled ? "Enrolled" : "Not Enrolled");
    }

    public String getMdmVersion() {
        ApiConfiguration value = agentSupportedApiManager.getActive();

        // Empty string when there is no active configuration.
        return value == null ? "" : value.toDisplayString();
    }

    @Override
    public String getRcVersion() {
        RcApi rc = agentSupportedApiManager.getActiveRemoteControl();
        // Empty string when no remote-control API is active.
        return rc == null ? "" : rc.toRcDisplayString();
    }

    @Override
    public String getAgentVersion() {
        boolean debugMode = agentManager.isDebugVersion();
        String s = debugMode ? "debug" : "";
        // The numbers are fixed and only the suffix varies, because %02d pads 0 to 00. A debug
        // build gives 10.00.10049 debug, and any other build gives 10.00.10049 followed by a
        // trailing space.
        String version = String.format("%d.%02d.%s %s",
                10,
                0,
                10049,
                s);

        return version;

    }

}
