package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;

/**
 * Stand-in for the remote-control module of Samsung's remote-control API (RC1): the remote-control session (screen capture
 * and input on the device) is not rebuilt here, so this binds nothing and
 * {@link net.quaritor.comm.handlers.RemoteControlHandler} drops remote-control frames.
 */
public class SamsungRemoteControlModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
