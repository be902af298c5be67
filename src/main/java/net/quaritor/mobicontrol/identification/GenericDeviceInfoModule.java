package net.quaritor.mobicontrol.identification;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Device identification on any device. No agent code injects anything of it, so it binds nothing.
 */
@Id("device-info")
public class GenericDeviceInfoModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
