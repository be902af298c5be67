package net.quaritor.mobicontrol.script;

/**
 * Outcome of one script command.
 */
public enum CommandResult {
    OK,
    FAILED
}
