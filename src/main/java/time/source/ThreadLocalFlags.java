/*
 * Holds a flag fixed at false and four ThreadLocal slots created when the class initializes.
 */
package time.source;

public abstract class ThreadLocalFlags {

  private static final boolean enabled = false;

  private static final ThreadLocal[] threadLocals;

  static {
    ThreadLocal[] tmp = new ThreadLocal[4];
    for (int i = 0; i < tmp.length; i++) {
      tmp[i] = new ThreadLocal();
    }
    threadLocals = tmp;
  }

  /**
   * Always returns false, because the flag is a constant that nothing reassigns.
   */
  public static final boolean isEnabled() {
    return enabled;
  }
}
