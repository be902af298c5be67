package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Multiuser module for JB and above platforms, allowing get information 
 * about current user. 
 * 
 */
@CompatiblePlatform(min = 17)
@PlatformSignatureRequired
@Id("multiuser")
public class JbMultiUserModule extends BaseMultiUserModule {

  @Override
  protected void configure() {
    // The class annotations limit this module to API 17 and up with a platform signature; it
    // shares the multiuser Id with the default module.
    bind(McMultiUserManager.class).to(JbMultiUserManager.class).in(Singleton.class);
  }

}
