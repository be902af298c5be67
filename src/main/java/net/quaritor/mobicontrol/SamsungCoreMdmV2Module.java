/*
 * Binds Samsung's enterprise device manager and seven policy objects taken from it into Guice. The
 * class is annotated as compatible with the SAMSUNG vendor and three MDM levels. The constructor
 * stores the Android context, and configure() uses it once to fetch the enterprise_policy system
 * service. Subclasses such as SamsungCoreMdmV4Module reach the same context through getContext().
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.FirewallPolicy;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Guice module with all the services for Samsung MDM/SAFE mdm v2 and higher-access.
 *
 * @see android.app.enterprise.EnterpriseDeviceManager
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-core")
public class SamsungCoreMdmV2Module extends AbstractModule {
    private final Context context;

    public SamsungCoreMdmV2Module(final Context context) {
        // The context is checked up front because configure() depends on it.
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        // The service is fetched by name and cast. Each policy below comes from this one manager,
        // and toInstance makes Guice hand that same object to every injection point rather than
        // building new ones.
        final EnterpriseDeviceManager enterpriseManager = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");

        bind(EnterpriseDeviceManager.class).toInstance(enterpriseManager);

        // SDK-APIs exposed by EDM
        bind(RestrictionPolicy.class).toInstance(enterpriseManager.getRestrictionPolicy());
        bind(SecurityPolicy.class).toInstance(enterpriseManager.getSecurityPolicy());
        bind(LocationPolicy.class).toInstance(enterpriseManager.getLocationPolicy());
        bind(BluetoothPolicy.class).toInstance(enterpriseManager.getBluetoothPolicy());
        bind(DeviceInventory.class).toInstance(enterpriseManager.getDeviceInventory());
        bind(FirewallPolicy.class).toInstance(enterpriseManager.getFirewallPolicy());
        bind(ApplicationPolicy.class).toInstance(enterpriseManager.getApplicationPolicy());
    }

    // Lets subclasses use the private context, as SamsungCoreMdmV4Module does to obtain its
    // license manager.
    public Context getContext() {
        return context;
    }
}
