package net.quaritor.mobicontrol.packager.pcg;

import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.mobicontrol.packager.PackageInstallSchedule;

/**
 * One package (.pcg file) sent by the deployment server, as kept in the packages table. The id is
 * null until the descriptor is stored.
 */
public class PackageDescriptor implements Parcelable {
    private static final String SCHEDULE_ID_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";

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
