/*
 * When the two i9 references differ, calls a(null) on the new one and b(null) on the old one.
 */
package media.extractor;

import com.vallania.sdk.video.guava.i9;
import com.vallania.sdk.video.guava.k9;

public abstract class ListenerSwapper {

  public static void swapListeners(i9 oldListener, i9 newListener) {
    // The same reference, or two nulls, makes no calls; otherwise a null side is skipped on its
    // own.
    if (oldListener != newListener) {
      if (newListener != null) {
        newListener.a((k9) null);
      }
      if (oldListener != null) {
        oldListener.b(null);
      }
    }
  }
}
