/*
 * Guice module for the Samsung MDM 2.1, SGH_I717 pairing that adds app-control bindings on top of
 * those made by the parent module. It binds the application manager, the control manager (built
 * through a provider), the whitelist processor and the app-control feature processor, all as
 * singletons. The annotations declare the MDM, model, vendor, platform range and id this module is
 * matched against.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleModel;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleModel(Model.SGH_I717)
@CompatiblePlatform(max = 15, min = 14)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("app-control")
public class SamsungMdmV2AppControlModuleI717 extends BaseSamsungMdmAppControlModule {
	@Override
	protected void configure() {
		super.configure();

    	bind(ApplicationManager.class).to(MdmV2ApplicationManager.class).in(Singleton.class);
    	// MdmApplicationControlManager is built by a provider class rather than bound to an
    	// implementation, and Singleton scope keeps the first provided instance for reuse.
    	bind(MdmApplicationControlManager.class).toProvider(MdmApplicationControlManagerProvider.class).in(Singleton.class);

    	// The Whitelist qualifier keeps this BaseProgramControlProcessor binding apart from any
    	// unqualified one; the V3 I717 module binds Mdm21WhiteListProcessor here instead.
    	bind(BaseProgramControlProcessor.class).annotatedWith(Whitelist.class).to(EnterpriseWhiteListProcessor.class).in(Singleton.class);
	}

	@Override
	protected void configureAppControl() {
		bind(FeatureProcessor.class).annotatedWith(AppControl.class).to(EnterpriseProgramControlProcessorI717.class).in(Singleton.class);
	}
}
