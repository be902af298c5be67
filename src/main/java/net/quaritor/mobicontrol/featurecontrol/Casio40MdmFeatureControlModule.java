package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Feature control of a Casio device with Casio MDM on Android 4.0 and later: the platform features of
 * that version, which Casio's MDM lets the agent use.
 */
@CompatibleMdm(Mdm.CASIO_MDM1)
@CompatibleVendor(Vendor.CASIO)
@CompatiblePlatform(min = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@Id("feature-control")
public class Casio40MdmFeatureControlModule extends Enterprise40MdmFeatureControlModule {
}
