package net.quaritor.mobicontrol.agent;

/**
 * Features of the agent. A feature's name is the key of its handler in the apply-command map, so
 * "apply &lt;name&gt;" reaches it, and names the feature in processor failures.
 */
public enum AgentFeature {
    AUTHENTICATION("auth"),
    WIFI("wifi"),
    ANTIVIRUS_PROTECTION("antivirus"),
    APPLY_CMD_DEFINITION("definitions"),
    APPLY_CMD_SCAN("scan"),
    APPLY_CMD_CALL_POLICY("callpolicy"),
    LOCKDOWN("lockdown");

    private final String name;

    AgentFeature(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
