/*
 * Extends the generic snapshot with the list of installed packages read from the package
 * descriptor database. Each installed descriptor becomes a key-value string with its name and
 * version. These strings are gathered in a nested buffer, and that buffer is written to the
 * caller's stream as one block. The other snapshot items come from the injected map through
 * GenericSnapshot.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class EnterpriseSnapshot extends GenericSnapshot{
    private final PackageDescriptorStorage packageDescriptorStorage;

    @Inject
    public EnterpriseSnapshot(@NotNull @SnapshotItems final Map<String, SnapshotItem> items,
                              @NotNull final Logger logger,
                              @NotNull final DatabaseHelper adapter,
                              @NotNull final MemoryInfo memoryInfo) {
        super(items, logger, memoryInfo);
        // The descriptor storage is built here from the database helper rather than being
        // injected.
        this.packageDescriptorStorage = new PackageDescriptorStorage(adapter);
    }

    @Override
    public void serializeInstalledPackages(final SotiDataBuffer stream) throws IOException {
        final List<PackageDescriptor> descriptorList = packageDescriptorStorage.findInstalled();
        // Gathering the entries in a separate buffer lets the whole list be written with one
        // writeBuffer call. With no installed packages, an empty buffer is still passed to
        // writeBuffer.
        final SotiDataBuffer rawPkgList = new SotiDataBuffer();
        getLogger().info("Packages status:");
        for (final PackageDescriptor descriptor : descriptorList) {
            final String packageSnapshot = toPackageSnapshot(descriptor);
            getLogger().info("Package [%s]:", packageSnapshot);
            rawPkgList.writeString(packageSnapshot);
        }
        stream.writeBuffer(rawPkgList);
    }

    /**
     * For example, a package named app with version 1.0 yields one serialized string holding Pck
     * for app and Ver for 1.0, in whatever form KeyValueString.serialize produces.
     */
    private static String toPackageSnapshot(final PackageDescriptor pd) {
        final KeyValueString keyString = new KeyValueString();
        keyString.addString("Pck", pd.getName());
        keyString.addString("Ver", pd.getVersion());
        return keyString.serialize();
    }

}
