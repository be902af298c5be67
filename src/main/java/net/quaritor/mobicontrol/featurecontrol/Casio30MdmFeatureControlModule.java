package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control of a Casio device with Casio MDM on Android 3.x: the platform features of
 * that version, which Casio's MDM lets the agent use.
 */
@CompatibleMdm(Mdm.CASIO_MDM1)
@CompatibleVendor(Vendor.CASIO)
@CompatiblePlatform(min = Build.VERSION_CODES.HONEYCOMB)
@Id("feature-control")
public class Casio30MdmFeatureControlModule extends Enterprise30MdmFeatureControlModule {
}
