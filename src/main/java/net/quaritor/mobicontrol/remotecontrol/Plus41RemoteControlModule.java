package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;

/**
 * Stand-in for the remote-control module of RC+ on Android 4.1 and later: the remote-control session (screen capture
 * and input on the device) is not rebuilt here, so this binds nothing and
 * {@link net.quaritor.comm.handlers.RemoteControlHandler} drops remote-control frames.
 */
public class Plus41RemoteControlModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
