/*
 * Guice module for platforms from JELLY_BEAN_MR1 up that binds the notification lock service and
 * the 4.2 lockdown notification manager, both as singletons. It carries the same Id string as
 * GenericNotificationServiceModule.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.lockdown.Generic42LockdownNotificationManager;
import net.quaritor.mobicontrol.lockdown.LockdownNotificationManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;

@CompatiblePlatform(min = Build.VERSION_CODES.JELLY_BEAN_MR1)
@Id("notfication-panel-service")
public class Generic42NotificationServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(NotificationLockService.class).in(Singleton.class);
        // Every injection of LockdownNotificationManager gets the same
        // Generic42LockdownNotificationManager instance.
        bind(LockdownNotificationManager.class).to(Generic42LockdownNotificationManager.class).in(Singleton.class);
    }

}
