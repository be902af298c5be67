package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply vpn": applies the stored VPN profiles.
 */
public class VpnApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "vpn";

    @Inject
    public VpnApplyCommandHandler(final VpnSettingsProcessor processor) {
        super(processor);
    }
}
