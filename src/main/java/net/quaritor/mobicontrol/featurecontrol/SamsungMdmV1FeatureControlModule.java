package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control of Samsung MDM 1, whose SDK has no restriction policy: the platform features of
 * Android 2.2, which MDM 1 lets the agent use.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV1FeatureControlModule extends Enterprise22MdmFeatureControlModule {
}
