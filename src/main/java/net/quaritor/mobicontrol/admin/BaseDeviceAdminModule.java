/*
 * Guice bindings for the admin package. It makes AdminContext and DefaultDeviceAdminHelper
 * singletons. DeviceAdminHelper is bound through its provider in singleton scope, so the
 * provider's result is created once per injector and reused. It also provides the @Admin component
 * name for DeviceAdminProxy, which the administration managers inject.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

public class BaseDeviceAdminModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(AdminContext.class).in(Singleton.class);
		bind(DefaultDeviceAdminHelper.class).in(Singleton.class);
		bind(DeviceAdminHelper.class).toProvider(DeviceAdminHelperProvider.class).in(Singleton.class);
		bind(AdminNotificationManager.class).to(DeviceAdminNotificationManager.class).in(Singleton.class);

	}

	@Provides
	@Admin
	ComponentName provideAdminComponent(Context context) {
		return new ComponentName(context, DeviceAdminProxy.class);
	}
}
