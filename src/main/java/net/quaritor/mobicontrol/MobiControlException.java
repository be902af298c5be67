/*
 * Checked exception for this program; each constructor passes its message, cause or both straight
 * to Exception.
 */
package net.quaritor.mobicontrol;

public class MobiControlException extends Exception {
  /**
   * A fixed serial version keeps serialized instances readable while the class shape stays the
   * same.
   */
  private static final long serialVersionUID = -2186663769224509667L;

  public MobiControlException() {
    super();
  }

  public MobiControlException(String string) {
    super(string);
  }

  public MobiControlException(Throwable tr) {
    super(tr);
  }

  public MobiControlException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
