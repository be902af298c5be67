package net.quaritor.mobicontrol.timesync;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;

/**
 * Time synchronisation before Android 3.0. No agent code injects anything of it, so it binds
 * nothing.
 */
@Id("timesync")
public class TimeSync22Module extends AbstractModule {
    @Override
    protected void configure() {
    }
}
