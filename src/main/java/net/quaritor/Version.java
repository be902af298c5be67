package net.quaritor;

/**
 * The agent's own version: build number, major and minor.
 */
public class Version {
    private final int buildNumber;
    private final int major;
    private final int minor;

    public Version(final int buildNumber, final int major, final int minor) {
        this.buildNumber = buildNumber;
        this.major = major;
        this.minor = minor;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + buildNumber;
    }
}
