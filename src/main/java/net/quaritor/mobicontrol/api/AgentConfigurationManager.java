package net.quaritor.mobicontrol.api;

import java.util.List;

/**
 * The vendor, MDM and remote-control configuration the agent runs with, and the ones it could run
 * with.
 */
public interface AgentConfigurationManager {
    List<ApiConfiguration> getCompatibleApis();

    List<RcApi> getCompatibleRemoteControls();

    void enforceMdm(ApiConfiguration apiConfiguration);

    void enforceRc(RcApi remoteControlConfiguration);

    ApiConfiguration getActive();

    RcApi getActiveRemoteControl();
}
