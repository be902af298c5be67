/*
 * Fixed start delay of 10 * 1000 = 10000 ms, that is ten seconds after boot completes.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

public class StartServiceDelayProviderGeneral implements StartServiceDelayProvider {
    @Override
    public int getDelay() {
        return 10 * 1000;
    }
}
