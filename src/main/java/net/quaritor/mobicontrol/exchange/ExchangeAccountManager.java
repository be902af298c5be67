package net.quaritor.mobicontrol.exchange;

/**
 * Makes and removes Exchange ActiveSync accounts on the device.
 */
public interface ExchangeAccountManager {
    /**
     * @return the device's id of the new account, or null when it could not be made
     */
    String addAccount(ExchangeAccountSettings settings);

    boolean removeAccount(String nativeId);
}
