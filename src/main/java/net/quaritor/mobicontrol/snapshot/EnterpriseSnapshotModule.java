package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * The device snapshot that also lists the installed packages.
 */
@Id("snapshot")
@VendorOrPlatformSignatureRequired
public class EnterpriseSnapshotModule extends GenericSnapshotModule {
    @Override
    protected void bindSnapshot() {
        bind(Snapshot.class).to(EnterpriseSnapshot.class).in(Singleton.class);
    }
}
