package net.quaritor.mobicontrol.script;

/**
 * One command of the agent's script language, bound by its lower-case name in the script command
 * map. The arguments are the tokens that follow the name on the script line.
 */
public interface ScriptCommand {
    CommandResult execute(String[] arguments);
}
