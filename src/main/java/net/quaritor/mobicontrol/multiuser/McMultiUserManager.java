package net.quaritor.mobicontrol.multiuser;

/**
 * Manager for multi user devices. Allows to get information about current user.
 * 
 */
public interface McMultiUserManager {

  /**
   * Get information about the primary user from the current user manager
   * 
   * @return True if the current user is the primary user.
   */
  boolean isPrimaryUser();
}
