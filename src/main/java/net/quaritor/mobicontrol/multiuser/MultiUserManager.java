package net.quaritor.mobicontrol.multiuser;

/**
 * Public interface to allow MC to operate in multi user environment. 
 * 
 */
public interface MultiUserManager {
  /**
   * True when MC runs under the device's primary user.
   */
  boolean isPrimaryUser();
}
