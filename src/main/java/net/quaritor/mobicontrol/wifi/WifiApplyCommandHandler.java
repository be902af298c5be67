package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentFeature;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply wifi": applies the stored Wi-Fi networks.
 */
public class WifiApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = AgentFeature.WIFI.getName();

    @Inject
    public WifiApplyCommandHandler(final WiFiProcessor processor) {
        super(processor);
    }
}
