package net.quaritor.mobicontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Guice module with the Samsung MDM v1 enterprise manager, over which the MDM v1 services work.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-core")
public class SamsungCoreMdmV1Module extends AbstractModule {
    private final Context context;

    public SamsungCoreMdmV1Module(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        bind(EnterpriseDeviceManager.class).toInstance((EnterpriseDeviceManager) context.getSystemService("enterprise_policy"));
    }
}
