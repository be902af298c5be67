package net.quaritor.mobicontrol.exchange;

/**
 * Fits the user name of an Exchange account to what the device's mail client expects.
 */
public interface UserNameCorrector {
}
