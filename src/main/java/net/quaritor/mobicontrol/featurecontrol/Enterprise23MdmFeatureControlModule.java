package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;

/**
 * Feature control of a platform-signed agent on Android 2.3: the features of 2.2.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.GINGERBREAD)
@VendorOrPlatformSignatureRequired
@Id("feature-control")
public class Enterprise23MdmFeatureControlModule extends Enterprise22MdmFeatureControlModule {
}
