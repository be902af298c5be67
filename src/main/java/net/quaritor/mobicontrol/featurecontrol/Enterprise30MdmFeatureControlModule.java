package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Feature control of a platform-signed agent on Android 3.x: the features of 2.3.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.HONEYCOMB)
@VendorOrPlatformSignatureRequired
@Id("feature-control")
public class Enterprise30MdmFeatureControlModule extends Enterprise23MdmFeatureControlModule {
}
