package net.quaritor.mobicontrol.multiuser;

import com.google.inject.AbstractModule;

/**
 * Base module for Multiuser checking platform dependent manager
 * 
 */
public class BaseMultiUserModule extends AbstractModule {

  /**
   * Binds MultiUserService to itself; the subclasses shown override configure without calling
   * super.
   */
  @Override
  protected void configure() {
    // export MultiUserService
    bind(MultiUserService.class);
  }
}
