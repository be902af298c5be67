/*
 * Fixed start delay of 30 * 1000 = 30000 ms, that is thirty seconds after boot completes.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

public class StartServiceDelayProviderI717 implements StartServiceDelayProvider {
    @Override
    public int getDelay() {
        return 30 * 1000;
    }
}
