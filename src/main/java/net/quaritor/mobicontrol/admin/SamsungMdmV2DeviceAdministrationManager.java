package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Activates the admin through Samsung MDM 2, which activates it afresh each time.
 */
public class SamsungMdmV2DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager {

    @Inject
    public SamsungMdmV2DeviceAdministrationManager(@Admin final ComponentName adminComponent,
                                                   final EnterpriseDeviceManager enterpriseDeviceManager,
                                                   final Logger logger) {
        super(adminComponent, enterpriseDeviceManager, logger);
    }

    @Override
    protected void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - begin");
        final Method method = getEnterpriseDeviceManager()
                .getClass()
                .getMethod("setActiveAdmin",
                        ComponentName.class,
                        Boolean.TYPE);
        method.invoke(getEnterpriseDeviceManager(), getAdminComponent(), false);
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - end");
    }
}
