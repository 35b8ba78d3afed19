package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

public abstract class ExtractorsHelper {

  static {
    // Reading the field initializes ExtractorsFactory.
    ExtractorsFactory empty = ExtractorsFactory.EMPTY;
  }

  /**
   * Delegates only to the factory's createExtractors(); the uri and map play no part in the choice.
   */
  public static Extractor[] getExtractors(ExtractorsFactory extractorsFactory, Uri uri, Map map) {
    return extractorsFactory.createExtractors();
  }

  /**
   * A fresh array is made on every call, so callers may not rely on identity.
   */
  public static Extractor[] emptyExtractors() {
    return new Extractor[0];
  }
}
