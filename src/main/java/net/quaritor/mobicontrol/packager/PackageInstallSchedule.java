package net.quaritor.mobicontrol.packager;

import java.util.TimeZone;

import net.quaritor.mobicontrol.schedule.Schedule;

/**
 * Fires once, at a package's install time. The server sends that time either as a UTC instant or
 * as the device's local wall-clock time, in milliseconds.
 */
public class PackageInstallSchedule extends Schedule {
    private final long installTime;

    public PackageInstallSchedule(final String id, final long installDate, final boolean utc) {
        super(id);
        this.installTime = utc ? installDate : installDate - TimeZone.getDefault().getOffset(installDate);
    }

    @Override
    public long getNextTime(final long now) {
        return installTime > now ? installTime : NEVER;
    }

    public boolean isTimeToInstall(final long now) {
        return installTime <= now;
    }

    @Override
    public String toString() {
        return getId() + " at " + installTime;
    }
}
