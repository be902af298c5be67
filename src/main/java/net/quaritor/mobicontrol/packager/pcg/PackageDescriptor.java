package net.quaritor.mobicontrol.packager.pcg;

import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.packager.PackageInstallSchedule;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * One package (.pcg file) sent by the deployment server, as kept in the packages table. The id is
 * null until the descriptor is stored.
 */
public class PackageDescriptor implements Parcelable {
    private static final String SCHEDULE_ID_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";
    private static final String KEY_NAME = "Pck";
    private static final String KEY_VERSION = "Ver";
    private static final String KEY_PACKAGE_ID = "PckId";
    private static final String KEY_INSTALL_DATE = "InstallDate";
    private static final String KEY_USE_UTC = "UseUTC";
    private static final String KEY_NO_UNINSTALL = "NoUninstall";

    public static final Creator<PackageDescriptor> CREATOR = new Creator<PackageDescriptor>() {
        @Override
        public PackageDescriptor createFromParcel(final Parcel source) {
            final Long id = (Long) source.readValue(Long.class.getClassLoader());
            final String name = source.readString();
            final PackageState state = PackageState.valueOf(source.readString());
            final String version = source.readString();
            final Long installDate = (Long) source.readValue(Long.class.getClassLoader());
            final String packageId = source.readString();
            final int dsStatus = source.readInt();
            final int useUTC = source.readInt();
            final boolean noUninstall = source.readInt() != 0;
            return new PackageDescriptor(id, name, state, version, installDate, packageId, dsStatus, useUTC, noUninstall);
        }

        @Override
        public PackageDescriptor[] newArray(final int size) {
            return new PackageDescriptor[size];
        }
    };

    private Long id;
    private final String name;
    private PackageState state;
    private final String version;
    private final Long installDate;
    private final String packageId;
    private int dsStatus;
    private final int useUTC;
    private final boolean noUninstall;

    public PackageDescriptor(final Long id, final String name, final PackageState state, final String version,
                             final Long installDate, final String packageId, final int dsStatus, final int useUTC,
                             final boolean noUninstall) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.version = version;
        this.installDate = installDate;
        this.packageId = packageId;
        this.dsStatus = dsStatus;
        this.useUTC = useUTC;
        this.noUninstall = noUninstall;
    }

    /**
     * A package of the server's package list, to be installed: "Pck" names the .pcg file, "Ver",
     * "PckId", "InstallDate" (milliseconds, none for at once), "UseUTC" and "NoUninstall" (1 or 0)
     * describe it.
     *
     * @param index the package's place in the list, counted from 1
     * @throws MobiControlException for an entry without a name or with a date that is no number
     */
    public static PackageDescriptor valueOf(final KeyValueString values, final int index) throws MobiControlException {
        final String name = values.getString(KEY_NAME);
        if (name == null || name.trim().length() == 0) {
            throw new MobiControlException(String.format("Package %d of the list has no name", index));
        }
        final String date = values.getString(KEY_INSTALL_DATE);
        Long installDate = null;
        if (date != null && date.trim().length() > 0) {
            try {
                installDate = Long.valueOf(date.trim());
            } catch (NumberFormatException e) {
                throw new MobiControlException(String.format("Package %d [%s] has an invalid install date [%s]", index, name, date), e);
            }
        }
        return new PackageDescriptor(null, name.trim(), PackageState.PendingInstall, values.getString(KEY_VERSION),
                installDate, values.getString(KEY_PACKAGE_ID), 0, values.getInt(KEY_USE_UTC, 0),
                values.getInt(KEY_NO_UNINSTALL, 0) != 0);
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public PackageState getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public Long getInstallDate() {
        return installDate;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getDsStatus() {
        return dsStatus;
    }

    public void setDsStatus(final int dsStatus) {
        this.dsStatus = dsStatus;
    }

    public int getUseUTC() {
        return useUTC;
    }

    public boolean noUninstall() {
        return noUninstall;
    }

    public void markToBeUninstalled() {
        state = PackageState.PendingUninstall;
    }

    public void markToBeInstalled() {
        state = PackageState.PendingInstall;
    }

    public void markAsDownloaded() {
        state = PackageState.Downloaded;
    }

    public void markAsInstalled() {
        state = PackageState.InstalledReportPending;
    }

    public void markAsUninstalled() {
        state = PackageState.UninstalledReportPending;
    }

    /**
     * An installed package whose install the server has been told of.
     */
    public void markAsReported() {
        state = PackageState.Installed;
    }

    /**
     * The one-time schedule of the install, known by "PACKAGE_INSTALL_SCHEDULE_" and the id; a
     * descriptor without an install date is due at once.
     */
    public PackageInstallSchedule getInstallSchedule() {
        return new PackageInstallSchedule(SCHEDULE_ID_PREFIX + id,
                installDate == null ? 0 : installDate, useUTC != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(state.name());
        dest.writeString(version);
        dest.writeValue(installDate);
        dest.writeString(packageId);
        dest.writeInt(dsStatus);
        dest.writeInt(useUTC);
        dest.writeInt(noUninstall ? 1 : 0);
    }

    @Override
    public String toString() {
        return String.format("{id=%s, name=%s, state=%s, version=%s, installDate=%s, packageId=%s, dsStatus=%s, useUTC=%s, noUninstall=%s}",
                id, name, state, version, installDate, packageId, dsStatus, useUTC, noUninstall);
    }
}
