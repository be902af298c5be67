package net.quaritor.mobicontrol.multiuser;

/**
 * Default implementation of MultiUser manager for base platforms (pre JB 4.2 (API 17))
 * 
 *
 */
public class DefaultMultiUserManager implements McMultiUserManager{

  /**
   * Holds no state, so the one singleton instance can serve every caller.
   */
  @Override
  public boolean isPrimaryUser() {
    // default implementation. Even though when there is no multiuser
    // capability, means that there is only one user and it can be treated as
    // a primary. So this manager always returns true, to avoid
    // complicated exception handling. 
    return true;
  }
}
