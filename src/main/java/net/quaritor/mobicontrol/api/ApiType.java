package net.quaritor.mobicontrol.api;

/**
 * Who provides a remote-control API: the agent's own implementation or another party.
 */
public enum ApiType {
    OTHER,
    SOTI
}
