package net.quaritor.mobicontrol.packager;

/**
 * Installation outcome as reported to the deployment server.
 */
public enum InstallationStatus {
    DEFFERED(1);

    private final int protocolErrorCode;

    InstallationStatus(final int protocolErrorCode) {
        this.protocolErrorCode = protocolErrorCode;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }
}
