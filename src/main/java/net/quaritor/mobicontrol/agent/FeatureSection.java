package net.quaritor.mobicontrol.agent;

/**
 * Settings sections of the agent's features, by the name they have in the settings storage.
 */
public enum FeatureSection {
    ENCRYPTION("Encryption"),
    ANTIVIRUS("Antivirus");

    private final String name;

    FeatureSection(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
