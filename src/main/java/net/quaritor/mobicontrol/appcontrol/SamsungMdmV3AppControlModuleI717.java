/*
 * Guice module for the SGH_I717 on Samsung MDM 3 or 4 that extends the shared Samsung app-control
 * bindings. Unlike the MDM 2.1 module, one I717-specific V3 class serves as both the application
 * manager and the control manager, while the V2 manager stays available as its own singleton.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleModel(Model.SGH_I717)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV3AppControlModuleI717 extends BaseSamsungMdmAppControlModule {
	@Override
	protected void configure() {
		super.configure();

		// An untargeted singleton binding, so anything injecting MdmV2ApplicationManager directly
		// shares one instance even though ApplicationManager no longer resolves to it.
		bind(MdmV2ApplicationManager.class).in(Singleton.class);

		// These two bindings set no scope, so whether both interfaces share one instance depends
		// on how the target class itself is scoped.
		bind(ApplicationManager.class).to(MdmV3ApplicationManagerI717.class);
		bind(MdmApplicationControlManager.class).to(MdmV3ApplicationManagerI717.class);

		bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(Mdm21WhiteListProcessor.class).in(Singleton.class);
	}

	@Override
	protected void configureAppControl() {
		bind(FeatureProcessor.class).annotatedWith(AppControl.class).to(EnterpriseProgramControlProcessorI717.class).in(Singleton.class);
	}
}
