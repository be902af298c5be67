/*
 * Enables the admin by calling setActiveAdmin(ComponentName, boolean) on the
 * EnterpriseDeviceManager through reflection. The boolean passed is the admin's current active
 * state, read just before the call. Reflection failures are declared and left to the caller in the
 * base class. The enterprise manager, admin component and logger all come from that base class.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

public class SamsungMdmV3DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager {

    @Inject
    public SamsungMdmV3DeviceAdministrationManager(@Admin final ComponentName adminComponent,
                                                   final EnterpriseDeviceManager enterpriseDeviceManager,
                                                   final Logger logger) {
        super(adminComponent, enterpriseDeviceManager, logger);
    }

    @Override
    protected void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        getLogger().debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] - begin");
        // Boolean.TYPE matches only a primitive boolean parameter, so a method declared with a
        // Boolean object parameter would not be found.
        final Method method = getEnterpriseDeviceManager()
                .getClass()
                .getMethod("setActiveAdmin",
                        ComponentName.class,
                        Boolean.TYPE);
        // The value passed through is whatever isAdminActive reports at this moment: true when the
        // component is already active, false otherwise.
        final boolean active = getEnterpriseDeviceManager().isAdminActive(getAdminComponent());
        method.invoke(getEnterpriseDeviceManager(), getAdminComponent(), active);
        getLogger().debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] - end");
    }
}
