/*
 * Returns an immutable empty map for any d6 argument, including null, which is never read.
 */
package media.extractor;

import com.vallania.sdk.video.guava.d6;

import java.util.Collections;
import java.util.Map;

public abstract class HeaderUtil {

  public static Map emptyHeaders(d6 dataSpec) {
    return Collections.emptyMap();
  }
}
