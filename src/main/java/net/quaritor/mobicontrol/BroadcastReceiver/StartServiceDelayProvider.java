/*
 * Supplies the delay, in milliseconds, that BootCompleteReceiver passes to Timer.schedule before
 * starting the service after boot.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

public interface StartServiceDelayProvider {
    int getDelay();
}
