/*
 * Holds one immutable snapshot of antivirus policy: six on/off flags, an application whitelist, a
 * file whitelist and an optional quarantine path. Instances come from the settings reader or from
 * empty() and are handed to the manager. The manager reads the flags to switch shields, copies the
 * whitelists into the engine's ignore list, and calls isQuarantineLocationChanged with the
 * engine's current path to decide whether to move the quarantine. The whitelists are exposed only
 * as read-only views, and a null quarantine path means none was configured.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Defines possible antivirus settings.
 */
public class AntivirusConfig {

    /**
     * In the manager this single flag drives both the execution and the install shield, while
     * filesMonitoringEnabled drives only the file system shield.
     */
    private final boolean applicationsMonitoringEnabled;
    private final boolean filesMonitoringEnabled;
    private final boolean quarantineInfectedApplication;
    private final boolean quarantineInfectedFile;
    private final boolean deleteInfectedApplication;
    private final boolean deleteInfectedFile;
    /**
     * Both lists are stored as passed in, not copied, so later changes made by the caller show
     * through the getters' read-only views.
     */
    private final List<MalwareApplication> applicationsWhitelist;
    private final List<MalwareFile> filesWhitelist;
    /**
     * Null when no location was configured; hasQuarantineLocation and isQuarantineLocationChanged
     * depend on that.
     */
    private final String quarantineLocation;

    public AntivirusConfig(
            final boolean applicationsMonitoringEnabled,
            final boolean filesMonitoringEnabled,
            final boolean quarantineInfectedApplication,
            final boolean quarantineInfectedFile,
            final boolean deleteInfectedApplication,
            final boolean deleteInfectedFile,
            final List<MalwareApplication> applicationsWhitelist,
            final List<MalwareFile> filesWhitelist,
            final String quarantineLocation) {

        this.applicationsMonitoringEnabled = applicationsMonitoringEnabled;
        this.filesMonitoringEnabled = filesMonitoringEnabled;
        this.quarantineInfectedApplication = quarantineInfectedApplication;
        this.quarantineInfectedFile = quarantineInfectedFile;
        this.deleteInfectedApplication = deleteInfectedApplication;
        this.deleteInfectedFile = deleteInfectedFile;

        // Whitelists must be non-null, though empty lists are accepted; quarantineLocation is not
        // checked and may be null.
        Assert.notNull(applicationsWhitelist, "applicationsWhitelist parameter can't be null.");
        Assert.notNull(filesWhitelist, "filesWhitelist parameter can't be null.");

        this.applicationsWhitelist = applicationsWhitelist;
        this.filesWhitelist = filesWhitelist;
        this.quarantineLocation = quarantineLocation;
    }

    /**
     * Every flag is false, both whitelists are empty and the path is null, so
     * isQuarantineLocationChanged returns false for any input and applying this config never moves
     * the quarantine.
     */
    public static AntivirusConfig empty() {
        return new AntivirusConfig(false, false, false, false, false, false,
                new ArrayList<MalwareApplication>(), new ArrayList<MalwareFile>(), null);
    }

    public boolean isApplicationsMonitoringEnabled() {
        return applicationsMonitoringEnabled;
    }

    public boolean isFilesMonitoringEnabled() {
        return filesMonitoringEnabled;
    }

    public boolean isQuarantineInfectedApplication() {
        return quarantineInfectedApplication;
    }

    public boolean isQuarantineInfectedFile() {
        return quarantineInfectedFile;
    }

    public boolean isDeleteInfectedApplication() {
        return deleteInfectedApplication;
    }

    public boolean isDeleteInfectedFile() {
        return deleteInfectedFile;
    }

    public List<MalwareApplication> getApplicationsWhitelist() {
        // Collections.unmodifiableList wraps rather than copies, so callers can iterate, but any
        // add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableList(applicationsWhitelist);
    }

    public List<MalwareFile> getFilesWhitelist() {
        return Collections.unmodifiableList(filesWhitelist);
    }

    /**
     * Checks if absolute path to location of the quarantine area has been set.
     *
     * @return the flag that indicates whether a quarantine location has been set.
     */
    public boolean hasQuarantineLocation() {
        return quarantineLocation != null;
    }

    /**
     * Checks if absolute path to location of the quarantine area has been changed.
     *
     * @param activeQuarantineLocation absolute path to the current location of quarantine area.
     * @return the flag that indicates whether has been a change in quarantine location.
     */
    public boolean isQuarantineLocationChanged(final String activeQuarantineLocation) {
        Assert.notNull(activeQuarantineLocation, "activeQuarantineLocation parameter can't be null.");
        // A missing configured location counts as unchanged, and the short-circuit keeps
        // isLocationEqual from building a File from null. Example: configured null with active
        // "/sdcard/q" gives false; configured "/sdcard/new" with active "/sdcard/q" gives true.
        return hasQuarantineLocation() && !isLocationEqual(activeQuarantineLocation);
    }

    private boolean isLocationEqual(final String activeQuarantineLocation) {
        // Compares java.io.File pathnames rather than raw strings, so "/sdcard/q/" and "/sdcard/q"
        // are equal, but ".." segments and symbolic links are not resolved.
        return new File(activeQuarantineLocation).equals(new File(quarantineLocation));
    }

    public String getQuarantineLocation() {
        return quarantineLocation;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AntivirusConfig");
        sb.append("{applicationsMonitoringEnabled=").append(applicationsMonitoringEnabled);
        sb.append(", filesMonitoringEnabled=").append(filesMonitoringEnabled);
        sb.append(", quarantineInfectedApplication=").append(quarantineInfectedApplication);
        sb.append(", quarantineInfectedFile=").append(quarantineInfectedFile);
        sb.append(", deleteInfectedApplication=").append(deleteInfectedApplication);
        sb.append(", deleteInfectedFile=").append(deleteInfectedFile);
        // The whitelists print through their elements' own toString.
        sb.append(", applicationsWhitelist=").append(applicationsWhitelist);
        sb.append(", filesWhitelist=").append(filesWhitelist);
        sb.append(", quarantineLocation='").append(quarantineLocation).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
