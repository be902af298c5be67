package net.quaritor.comm.deploymentserver;

/**
 * Severity of an entry in the deployment server's event log.
 */
public enum LogLevel {
    INFO,
    WARNING
}
