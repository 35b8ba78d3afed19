package media.extractor;

import android.net.Uri;

import com.vallania.sdk.video.guava.eb;
import com.vallania.sdk.video.guava.za;

import java.util.Map;

public abstract class ExtractorsHelper {

  static {
    // Reading the field initializes eb.
    int version = eb.e;
  }

  /**
   * Delegates only to the factory's b; the uri and map play no part in the choice.
   */
  public static za[] getExtractors(eb extractorsFactory, Uri uri, Map map) {
    return extractorsFactory.b();
  }

  /**
   * A fresh array is made on every call, so callers may not rely on identity.
   */
  public static za[] emptyExtractors() {
    return new za[0];
  }
}
