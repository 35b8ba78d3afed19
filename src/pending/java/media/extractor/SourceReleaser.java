/*
 * release accepts any p3, including null, and does nothing.
 */
package media.extractor;

import com.vallania.sdk.video.guava.p3;

public abstract class SourceReleaser {

  public static void release(p3 source) {
    // No-op.
  }
}
