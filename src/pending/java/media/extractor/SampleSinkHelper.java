/*
 * For any sh, getInitData and getSeekMap return null and attach does nothing, so callers must
 * handle null results.
 */
package media.extractor;

import com.vallania.sdk.video.exo.h1_2;
import com.vallania.sdk.video.exo.m0_2;
import com.vallania.sdk.video.guava.sh;

public abstract class SampleSinkHelper {

  public static byte[] getInitData(sh sink) {
    return null;
  }

  public static m0_2 getSeekMap(sh sink) {
    return null;
  }

  public static void attach(sh sink, h1_2 format) {
    // No-op.
  }
}
