package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Default multiuser module class used as dummy value to avoid nulls
 * 
 */
@Id("multiuser")
public class DefaultMultiUserModule extends BaseMultiUserModule {

  @Override
  protected void configure() {
    // Shares the multiuser Id with JbMultiUserModule, but has no platform or signature
    // annotations.
    bind(McMultiUserManager.class).to(DefaultMultiUserManager.class).in(Singleton.class);
  }

}
