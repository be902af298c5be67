package net.quaritor.mobicontrol.script;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Declares the script command map and the apply-command map on every device, so both exist even
 * when no chosen module adds an entry to them.
 */
@Id("device-management-script")
public class BaseDeviceManagementScriptModule extends FeatureModule {

    @Override
    protected void configure() {
        getScriptCommandBinder();
        getApplyCommandBinder();
    }
}
