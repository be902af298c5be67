package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Inject;

public class MultiUserService {

  private final McMultiUserManager manager; 
  
  @Inject
  public MultiUserService(McMultiUserManager manager) {
    this.manager = manager;
  }
  
  /**
   * Get information about current user if it is a primary
   * @return True if current user is primary user
   */
  public boolean isCurrentUserPrimary() {
    // Delegates to whichever McMultiUserManager was bound; the default one always returns true.
    return manager.isPrimaryUser();
  }
}
