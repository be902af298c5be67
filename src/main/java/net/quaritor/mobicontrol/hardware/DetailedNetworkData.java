/*
 * Holds one network interface together with its hardware address, active flag and addresses, all
 * fixed at construction and exposed through getters; NetworkInfo.enumNetworkInfoDetails and
 * getDetailedNetworkInfo return it.
 */
package net.quaritor.mobicontrol.hardware;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DetailedNetworkData {
    private final NetworkInterface networkInterface;
    private final boolean interfaceActive;
    private final List<InetAddress> inetAddressList;
    private final String hardwareAddress;

    public DetailedNetworkData(@NotNull NetworkInterface networkInterface, @NotNull String hardwareAddress, boolean isInterfaceActive, @NotNull List<InetAddress> inetAddressList) {
        this.networkInterface = networkInterface;
        this.interfaceActive = isInterfaceActive;
        // The list reference is kept as passed, so later changes the caller makes to it show
        // through getInetAddressList.
        this.inetAddressList = inetAddressList;
        this.hardwareAddress = hardwareAddress;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public List<InetAddress> getInetAddressList() {
        return inetAddressList;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public boolean isInterfaceActive() {
        return interfaceActive;
    }
}
