/*
 * Extends the Samsung core bindings to MDM4: it keeps every binding of SamsungCoreMdmV2Module and
 * adds an EnterpriseLicenseManager for the same context.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import org.jetbrains.annotations.NotNull;

@CompatibleMdm({Mdm.SAMSUNG_MDM4})
@Id("samsung-core")
@CompatibleVendor(Vendor.SAMSUNG)
public class SamsungCoreMdmV4Module extends SamsungCoreMdmV2Module {
    public SamsungCoreMdmV4Module(@NotNull Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        // The parent bindings are made first, and this subclass only adds the license manager on
        // top.
        super.configure();
        bind(EnterpriseLicenseManager.class).toInstance(EnterpriseLicenseManager.getInstance(getContext()));
    }
}
